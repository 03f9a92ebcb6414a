/*
 * Stand-in of the Norvora web client (the host): writes a DOM as markup.
 */
package norvora.util.common.util.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Serialises nodes.
 */
public final class HTMLSerializer {

  /**
   * The output methods.
   */
  public enum Method {
    XHTML
  }

  private HTMLSerializer() {
  }

  /**
   * @return the node as well-formed markup, without an XML declaration.
   */
  public static String toString(Node node, Method method)
    throws TransformerException {
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    StringWriter markup = new StringWriter();
    transformer.transform(new DOMSource(node), new StreamResult(markup));
    return markup.toString();
  }
}
