package norvora.widget.render.utils;

import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.common.path.Path;
import norvora.util.resources.XMLParserCache;
import norvora.util.type.Blob;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WidgetHelper {

  /** The classes that a serialized DOM Document is made of; no others. */
  private static final String DOCUMENT_CLASSES =
      "com.sun.org.apache.xerces.internal.dom.*;org.apache.xerces.dom.*;"
      + "java.lang.*;java.util.Vector;java.util.Hashtable;java.util.Map$Entry;!*";

  private DocumentFragment documentFragment = null;
  private Document xmlDataDocument;
  private Element currentElement;
  private final Element rootElement;

  /**
   * A convenience constructor, which takes a norvora Field object instance.
   *
   * The field value may be a serialized Document held in a Blob or an XML
   * string.
   *
   * @param field
   * @param documentFragment
   * @param rendererContext
   * @param rootTag
   *          Overrides the default "root" name
   */
  public WidgetHelper(Field field, DocumentFragment documentFragment,
      RendererContext rendererContext, String rootTag)
      throws org.xml.sax.SAXException {
    Path sourcePath = field.getBinding().getSourcePath();

    try {
      // An empty raw value skips both branches and leaves xmlDataDocument null. The type is
      // matched by simple class name.
      if (!rendererContext.getDataAccessor().getRaw(sourcePath).equals("")
          && rendererContext.getDataAccessor().getRaw(sourcePath).getClass()
          .getSimpleName().equals("Blob")) {
        Blob value =
            (Blob) rendererContext.getDataAccessor().getRaw(sourcePath);
        ByteArrayInputStream bais = new ByteArrayInputStream(value.copyBytes());
        ObjectInputStream ois = new ObjectInputStream(bais);
        // The pattern admits only the listed packages and classes, and "!*" rejects every other
        // class. Set before readObject so a rejected class fails the read, which the catch below
        // turns into a SAXException.
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
            DOCUMENT_CLASSES));
        // A root object that is allowed but is not a Document fails this cast, which is also
        // wrapped as a SAXException.
        this.xmlDataDocument = (Document) ois.readObject();
        ois.close();
      }
      if (!rendererContext.getDataAccessor().getRaw(sourcePath).equals("")
          && rendererContext.getDataAccessor().getRaw(sourcePath).getClass()
          .getSimpleName().equals("String")) {
        DocumentBuilder docBuilder = XMLParserCache.getDocumentBuilder();
        String data =
            (String) rendererContext.getDataAccessor().getRaw(sourcePath);
        StringReader stringReader = new StringReader(data);
        InputSource inputSource = new InputSource(stringReader);
        xmlDataDocument = docBuilder.parse(inputSource);
      }
    } catch (org.xml.sax.SAXException e) {
      // SAXException is rethrown as is and any other failure is wrapped, so this constructor only
      // throws SAXException.
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      throw new SAXException(e);
    }

    // The root tag is created in the fragment's owner document and kept as rootElement, the level
    // closeTag never rises above.
    this.documentFragment = documentFragment;
    this.currentElement =
        documentFragment.getOwnerDocument().createElement(rootTag);
    documentFragment.appendChild(currentElement);
    this.rootElement = this.currentElement;
  }

  /**
   * A convenience constructor, which turns the xmlData string into a client
   * side DOM type Document.
   *
   * @param xmlData
   * @param documentFragment
   * @param rootTag
   *          Overrides the default "root" name
   */
  public WidgetHelper(String xmlData, DocumentFragment documentFragment,
      String rootTag) throws org.xml.sax.SAXException {
    // An empty string leaves xmlDataDocument null. Unlike the Field constructor, non-SAX failures
    // are only printed, so the document can also be null after this.
    if (xmlData.length() > 0) {
      try {
        DocumentBuilder docBuilder = XMLParserCache.getDocumentBuilder();
        StringReader stringReader = new StringReader(xmlData);
        InputSource inputSource = new InputSource(stringReader);
        this.xmlDataDocument = docBuilder.parse(inputSource);
      } catch (org.xml.sax.SAXException e) {
        throw e;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    this.documentFragment = documentFragment;
    this.currentElement =
        documentFragment.getOwnerDocument().createElement(rootTag);
    documentFragment.appendChild(currentElement);
    this.rootElement = this.currentElement;
  }

  /**
   * @return the xmlDataDocument
   */
  public Document getXmlDataDocument() {
    return this.xmlDataDocument;
  }

  /**
   * @param tagName
   *
   * @return the elements of the xmlDataDocument with the given tag name
   */
  public NodeList getXmlDataElementsByTagName(String tagName) {
    // Throws NullPointerException when no document was parsed.
    return this.xmlDataDocument.getElementsByTagName(tagName);
  }

  /**
   * Creates a new tag inside the current tag and makes it the current tag.
   */

  public void createTag(String tagName) {
    Element newElement =
        documentFragment.getOwnerDocument().createElement(tagName);
    // appendChild returns the appended node, so the new tag becomes the current level.
    currentElement = (Element) currentElement.appendChild(newElement);
  }

  /**
   * Adds a processing instruction at the current level of tag.
   */
  public void createProcessingInstruction(String target, String data) {
    Node el =
        currentElement.getOwnerDocument().createProcessingInstruction(target,
            data);
    this.currentElement.appendChild(el);
  }

  /**
   * Adds tag data at the current level of tag.
   */
  public void addTagData(String textData) {
    Node textValue =
        documentFragment.getOwnerDocument().createTextNode(textData);
    currentElement.appendChild(textValue);
  }

  /**
   * Appends a document fragment at the current level of tag.
   */
  public void appendDocument(DocumentFragment docfragment) {
    // Appending a fragment moves its children and leaves it empty. It must share this owner
    // document.
    currentElement.appendChild(docfragment);
  }

  /**
   * Use this node to insert xml data obtained from another source.
   * @param xmlData
   */
  public void addXmlString(String xmlData) {
    if (xmlData.length() == 0) {
      return;
    }
    try {
      DocumentBuilder builder = XMLParserCache.getDocumentBuilder();
      Reader reader = new CharArrayReader(xmlData.toCharArray());
      Document doc = builder.parse(new InputSource(reader));
      // Only the first child of the parsed document is copied. The deep importNode is needed
      // because a node from another document cannot be appended directly. Any failure is ignored
      // and the tree stays unchanged.
      Node node = doc.getFirstChild();
      Node newOneToMove =
          documentFragment.getOwnerDocument().importNode(node, true);
      currentElement.appendChild(newOneToMove);
    } catch (Exception e) {
    }

  }

  /**
   * Closes the previous tag, allowing the next tag to be child of the previous
   * tag's parent.
   *
   */
  public void closeTag() {
    // Ensure the current element is not the root node
    if (!this.currentElement.equals(rootElement)) {
      // Stops at the root tag, so extra closeTag calls do nothing.
      currentElement = (Element) currentElement.getParentNode();
    }
  }

  /**
   * Adds an attribute and attribute data to the previous tag.
   *
   * @param attributeName
   * @param attributeValue
   */
  public void addAttribute(String attributeName, String attributeValue) {
    // Applies to the current tag, which is the most recently created tag not yet closed.
    currentElement.setAttribute(attributeName, attributeValue);
  }

  /**
   * Returns the DocumentFragment.
   *
   * @return DocumentFragment
   */
  public DocumentFragment getDocumentFragment() {
    return documentFragment;
  }

  /**
   * Returns xml text.
   *
   * @return xml text
   */
  public String getXmlString() {
    return getXmlString(this.documentFragment);
  }

  /**
   * Serializes a node to a string using an identity transformer.
   *
   * Uses Transformer properties "method" = "xml",
   * "omit-xml-declaration" = "yes", "indent" = "no", "encoding" = "UTF-8"
   *
   * @param node
   *               Node object to be transformed
   *
   * @return <code>String</code>, or null if the transformation fails
   *
   */
  public static String getXmlString(Node node) {

    TransformerFactory factory = TransformerFactory.newInstance();

    Properties properties = new Properties();
    properties.put(OutputKeys.METHOD, "xml");
    properties.put(OutputKeys.OMIT_XML_DECLARATION, "yes");
    properties.put(OutputKeys.INDENT, "no");
    properties.put(OutputKeys.ENCODING, "UTF-8");

    StringWriter output = new StringWriter();

    try {
      Transformer seralizer = factory.newTransformer();
      seralizer.setOutputProperties(properties);
      seralizer.transform(new DOMSource(node), new StreamResult(output));

      return output.toString();
    } catch (Exception ex) {
      // Failure is only printed, and callers get null.
      System.err.println(ex);
      return null;
    }
  }
}
