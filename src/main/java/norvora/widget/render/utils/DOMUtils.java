package norvora.widget.render.utils;

import norvora.util.resources.XMLParserCache;

import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A collection of useful utilities for DOM XML Documents.
 *
 */
public final class DOMUtils {

  private DOMUtils() {

  }

  /**
   * Creates a new Document object.
   *
   * @return an XML Document object
   *
   * @throws ParserConfigurationException
   */
  public static Document newDocument() throws ParserConfigurationException{
    // Obtain a cached document builder
    DocumentBuilder builder = XMLParserCache.getDocumentBuilder();
    // Create instance of DOM
    return builder.newDocument();
  }

  /**
   * Returns the first child element of a parent node.
   *
   * This is a simple extraction method which is used to verify that the parent
   * node actually has a child element.
   *
   * @param parent
   *          to extract the child element from
   *
   * @return first child element if it exists
   */
  public static Element getFirstChildElement(Node parent) {
    Node c = parent.getFirstChild();
    while (c != null) {
      if (c.getNodeType() == Node.ELEMENT_NODE) {
        return (Element) c;
      }
      c = c.getNextSibling();
    }
    return null;
  }

  /**
   * Returns the next sibling element of a node.
   *
   * This is a simple extraction method which is used to verify that the node
   * actually has a following sibling element.
   *
   * @param node
   *          to extract the sibling element from
   *
   * @return next sibling element if it exists
   */
  public static Element getNextSiblingElement(Node node) {
    Node s = node.getNextSibling();
    while (s != null) {
      if (s.getNodeType() == Node.ELEMENT_NODE) {
        return (Element) s;
      }
      s = s.getNextSibling();
    }
    return null;
  }

  /**
   * Adds an attribute to a specified element.
   *
   * @param parent
   *          element to add the attribute to
   * @param name
   *          of the attribute to be added
   * @param value
   *          of the attribute to be added
   */
  public static void addAttribute(Element parent, String name, String value) {
    if (value != null) {
      parent.setAttribute(name, value);
    }
  }

  /**
   * Adds a CDATA section to a specified element.
   *
   * @param parent
   *          element to add the CDATA section to
   * @param value
   *          of the CDATA section to be added
   */
  public static void addCDATASection(Element parent, String value) {
    parent.appendChild(parent.getOwnerDocument().createCDATASection(value));
  }

  /**
   * Returns the text from an element.
   *
   * <p>
   * Extracts value from XML to text string.
   *
   *
   * @param element
   *          to extract text from
   *
   * @return A <code>String</code> containing text from the element
   */
  public static String getText(Element element) {

    // Scan for text nodes and concat any found
    final StringBuilder text = new StringBuilder(100);

    Node c = element.getFirstChild();
    while (c != null) {
      if (c.getNodeType() == Node.TEXT_NODE) {
        text.append(c.getNodeValue());
      }
      c = c.getNextSibling();
    }

    return text.toString();
  }

  /**
   * @param locale
   *          the locale to determine the presentation direction
   * @return the html presentation direction for the input locale
   */
  public static String getHtmlPresentationDirection(Locale locale) {
    if (locale.getLanguage() != null && (
        locale.getLanguage().equals("ar") || //$NON-NLS-1$ (Arabic)
           locale.getLanguage().equals("fa") || //$NON-NLS-1$ (Persian)
           locale.getLanguage().equals("iw") || //$NON-NLS-1$ (Hebrew)
           locale.getLanguage().equals("he") || //$NON-NLS-1$ (Hebrew)
           locale.getLanguage().equals("ji") || //$NON-NLS-1$ (Yiddish)
           locale.getLanguage().equals("yi") || //$NON-NLS-1$ (Yiddish)
           locale.getLanguage().equals("ps") || //$NON-NLS-1$ (Pushto)
           locale.getLanguage().equals("ur") //$NON-NLS-1$ (Urdu)
           )) {
      return "rtl"; //$NON-NLS-1$
    }
    return "ltr"; //$NON-NLS-1$

  }
}
