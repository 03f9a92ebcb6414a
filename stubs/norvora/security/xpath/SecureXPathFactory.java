/*
 * Stand-in of the Norvora web client (the host): evaluates XPath expressions
 * over a document with secure processing on, the values passed in by
 * variables rather than written into the expression.
 */
package norvora.security.xpath;

import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import org.w3c.dom.Document;

/**
 * Hands out secure XPath evaluation.
 */
public final class SecureXPathFactory {

  private static final SecureXPathFactory INSTANCE = new SecureXPathFactory();

  private SecureXPathFactory() {
  }

  public static SecureXPathFactory getInstance() {
    return INSTANCE;
  }

  /**
   * Compiles the expression and evaluates it over the document.
   *
   * @param vars the values of the expression's variables ($name)
   * @param returnType an XPathConstants type, e.g. NODESET for a NodeList
   * @return the result of that type
   */
  public Object compileXPathExpressionEvaluateSearchXMLDocument(String expr,
    Document doc, Map<QName, Object> vars, QName returnType)
    throws XPathExpressionException {
    XPathFactory factory = XPathFactory.newInstance();
    try {
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    } catch (XPathFactoryConfigurationException e) {
      throw new XPathExpressionException(e);
    }
    XPath xPath = factory.newXPath();
    xPath.setXPathVariableResolver(vars::get);
    return xPath.compile(expr).evaluate(doc, returnType);
  }
}
