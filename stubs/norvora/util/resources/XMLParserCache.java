/*
 * Stand-in of the Norvora web client (the host): hands out XML parsers.
 */
package norvora.util.resources;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * One namespace-unaware document builder per thread. Malformed input makes
 * parse throw a SAXException, without printing.
 */
public class XMLParserCache {

  private static final ThreadLocal<DocumentBuilder> BUILDERS =
    ThreadLocal.withInitial(XMLParserCache::newDocumentBuilder);

  private static DocumentBuilder newDocumentBuilder() {
    try {
      DocumentBuilder builder =
        DocumentBuilderFactory.newInstance().newDocumentBuilder();
      builder.setErrorHandler(new ErrorHandler() {

        public void warning(SAXParseException e) {
        }

        public void error(SAXParseException e) throws SAXException {
          throw e;
        }

        public void fatalError(SAXParseException e) throws SAXException {
          throw e;
        }
      });
      return builder;
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @return the document builder of this thread, reset for a new parse.
   */
  public static DocumentBuilder getDocumentBuilder() {
    DocumentBuilder builder = BUILDERS.get();
    builder.reset();
    return builder;
  }
}
