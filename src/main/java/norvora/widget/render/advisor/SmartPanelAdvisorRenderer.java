/*
 * Turns advice XML into an HTML string. getAdviceHTML parses the text, selects each advice item,
 * skips excluded categories and builds one div per item, then serializes the result. Inside each
 * div, a span collects the item's displayText as text and its linkItem children as anchors from
 * getLinkHTML. getLinkHTML builds each href from getParamsString and each onClick from
 * createOnClickScript. The class keeps no fields, so every call works only on the documents and
 * XPath objects it creates.
 */
package norvora.widget.render.advisor;

import norvora.omega3.request.RequestUtils;
import norvora.security.xpath.SecureXPathFactory;
import norvora.util.client.ClientException;
import norvora.util.client.path.resolver.PathResolverReflection;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;
import norvora.util.exception.AppRuntimeException;
import norvora.util.resources.XMLParserCache;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Renders advice XML as an HTML fragment.
 */
public class SmartPanelAdvisorRenderer {

  /**
   * excludedAdviceItemTypes is a comma-separated list of categories; null or "undefined" (any
   * case) means nothing is excluded.
   */
  public String getAdviceHTML(String adviceXML, String excludedAdviceItemTypes)
    throws
      ClientException,
      DataAccessException,
      PlugInException,
      XPathExpressionException {

    // Malformed XML surfaces here as a RuntimeException from parseXmlText, not as one of the
    // declared checked exceptions.
    Document adviceDocument = parseXmlText(adviceXML);
    XPathFactory xpfactory = XPathFactory.newInstance();
    XPath xPath = xpfactory.newXPath();
    XPathExpression adviceItemExpr = xPath.compile("//advice/item");
    NodeList adviceItemNodeList =
      (NodeList) (adviceItemExpr.evaluate(adviceDocument,
        XPathConstants.NODESET));

    // Items go into a separate output document so no node from the input is moved or changed.
    Document adviceHTMLDocument = createNewDocument();
    Element adviceListContainer = adviceHTMLDocument.createElement("div");
    adviceListContainer.setAttribute("id", "advisor");
    adviceHTMLDocument.appendChild(adviceListContainer);

    for (int i = 0; i < adviceItemNodeList.getLength(); i++) {
      Node adviceItemNode = adviceItemNodeList.item(i);
      XPathExpression adviceTypeExpr = xPath.compile("@category");
      String category =
        (String) adviceTypeExpr.evaluate(adviceItemNode,
          XPathConstants.STRING);

      // The list is re-split for every item. Entries are compared exactly, with no trimming and
      // with case, so "a, b" excludes category "a" but not "b", because the second entry is " b".
      if (excludedAdviceItemTypes != null
        && !excludedAdviceItemTypes.equalsIgnoreCase("undefined")) {
        String[] categoryArray = excludedAdviceItemTypes.split(",");
        List<String> categoryList = Arrays.asList(categoryArray);
        // An item with no category attribute evaluates to "", so it is skipped only if the list
        // holds an empty entry, as in "a,,b".
        if (categoryList.contains(category)) {
          continue;
        }
      }

      Element adviceDIV = adviceHTMLDocument.createElement("div");
      Element adviceSPAN = adviceHTMLDocument.createElement("span");

      // the node list index starts at zero, xPath positions
      // start at 1
      int predicateIndex = i + 1;

      // $id is bound through the variable map rather than concatenated into the expression text.
      // The absolute path ties child lookup to the item's position among /advice/item nodes, not
      // to adviceItemNode itself.
      String wildCardExpr = "/advice/item[$id]/*";
      Map<QName, Object> vars = new HashMap<QName, Object>();
      // The variable name must match the $id reference above; a QName with a null namespace
      // denotes the empty namespace.
      vars.put(new QName(null, "id"), predicateIndex);
      NodeList itemNodeList;

      try {

      // use a wild card predicate to find all the sub xml nodes matching
      // "/advice/item/*"
      itemNodeList = (NodeList) SecureXPathFactory.getInstance()
        .compileXPathExpressionEvaluateSearchXMLDocument(wildCardExpr,
          adviceItemNode.getOwnerDocument(), vars,
          XPathConstants.NODESET);
      } catch (XPathExpressionException e) {
        // Wraps the checked XPath failure in the unchecked AppRuntimeException, so callers see an
        // unchecked error here.
        throw new AppRuntimeException(e);
      }

      // Children keep document order, so text and links interleave in the span as they appear in
      // the XML. Child elements with any other name are ignored.
      for (int j = 0; j < (itemNodeList.getLength()); j++) {
        Node subNode = itemNodeList.item(j);
        if (subNode.getNodeName().equalsIgnoreCase("displayText")) {
          HTMLUtils.appendTextNode(adviceSPAN, subNode.getTextContent());
        } else if (subNode.getNodeName().equalsIgnoreCase("linkItem")) {
          Element linkHTMLNode = getLinkHTML(subNode, adviceHTMLDocument);
          adviceSPAN.appendChild(linkHTMLNode);
        }
      }

      // The divider image path is relative, so it resolves against the page that embeds this HTML.
      Element img = adviceHTMLDocument.createElement("img");
      img.setAttribute("src", "../Images/advisor_divider.png");
      Element breakElement = adviceHTMLDocument.createElement("br");
      // Each item div holds, in order, the text span, a line break and the divider image.
      adviceDIV.appendChild(adviceSPAN);
      adviceDIV.appendChild(breakElement);
      adviceDIV.appendChild(img);
      adviceListContainer.appendChild(adviceDIV);
    }
    // An empty node list or a fully excluded list still yields the empty advisor div.
    return convertDocumentToText(adviceHTMLDocument);
  }

  /**
   * Expects linkXMLNode to have a link child. Missing attributes or elements evaluate to "" rather
   * than null, so a bare linkItem gives href "?o3ctx=4096" and empty title and text.
   */
  public Element getLinkHTML(Node linkXMLNode, Document adviceHTMLDocument)
    throws
      XPathExpressionException,
      ClientException,
      DataAccessException,
      PlugInException {

    XPathFactory xpfactory = XPathFactory.newInstance();
    XPath xPath = xpfactory.newXPath();

    // get pageID
    XPathExpression pageIDExpr = xPath.compile("link/@pageID");
    String pageID =
      (String) pageIDExpr.evaluate(linkXMLNode, XPathConstants.STRING);

    // get modal
    XPathExpression modalExpr = xPath.compile("link/@modal");
    String modal =
      (String) modalExpr.evaluate(linkXMLNode, XPathConstants.STRING);

    // get title
    XPathExpression titleExpr = xPath.compile("link/titleText");
    String title =
      (String) titleExpr.evaluate(linkXMLNode, XPathConstants.STRING);

    // The href is the pageID followed by the query string. For pageID "P" with one param x=1 it is
    // "P?o3ctx=4096&x=1".
    StringBuffer link = new StringBuffer();
    link.append(pageID);
    link.append(getParamsString(linkXMLNode));

    Element anchor = adviceHTMLDocument.createElement("a");
    anchor.setAttribute("class", "ac");

    // Modify URL to include hash-based URL token if SecureURLs is enabled
    if (RequestUtils.isSecureURLsSolutionEnabled()) {
      // The username comes from a facade call made by reflection; its result field is named by the
      // third argument.
      String username = PathResolverReflection.invokeFacadeMethod("norvora.util.interfaces.SecureURLsPkg.SecureURLs_retrieveLoggedInUserUsername_TH", new HashMap(),
          "result$username");

      // The assembled link is rebuilt around the username, so the secure form replaces rather than
      // extends the plain href.
      link = new StringBuffer(RequestUtils.replaceOrAddURLHashToken(link.toString(), username));
    }
    anchor.setAttribute("href", link.toString());

    anchor.setAttribute("title", title);

    // get displayText
    XPathExpression displayTextExpr = xPath.compile("link/displayText");
    String displayText =
      (String) displayTextExpr.evaluate(linkXMLNode, XPathConstants.STRING);

    // The onClick attribute is always set, to an empty string unless modal is "true".
    anchor.setAttribute("onClick", createOnClickScript(modal));

    // Appended as text, so the display text is not parsed as markup.
    HTMLUtils.appendText(anchor, displayText);
    return anchor;
  }

  private String createOnClickScript(String openInModal)
    throws DataAccessException {

    String script = "";

    // Only the exact, case-sensitive value "true" opens a modal; an absent attribute arrives as ""
    // and gives no script.
    if (openInModal.equals("true")) {
      script =
        "Advisor.constructAndOpenModalURL(arguments[0] || window.event);";
    }

    return script;
  }

  private String getParamsString(Node linkXMLNode)
    throws
      ClientException,
      DataAccessException,
      PlugInException,
      XPathExpressionException {

    String ampersand = "&", questionMark = "?";
    StringBuffer paramPairs = new StringBuffer();

    XPathFactory xpfactory = XPathFactory.newInstance();
    XPath xPath = xpfactory.newXPath();
    String paramName;
    String paramValue;

    XPathExpression paramExpr = xPath.compile("link/params/param");

    NodeList paramList =
      (NodeList) (paramExpr.evaluate(linkXMLNode, XPathConstants.NODESET));

    // The query string always starts with this fixed pair, so every later param is prefixed with
    // "&" and never with "?".
    paramPairs.append("?o3ctx=4096");

    for (int i = 0; i < paramList.getLength(); i++) {
      Node paramNode = paramList.item(i);
      XPathExpression paramNameExpr = xPath.compile("@name");
      paramName =
        (String) paramNameExpr.evaluate(paramNode, XPathConstants.STRING);
      paramValue = paramNode.getTextContent();
      // Only the value is URL-escaped; the name is inserted as read. A param named q with text "a
      // b" appends "&q=" plus escapeURL("a b").
      String paramPair = paramName + "=" + RequestUtils.escapeURL(paramValue);

      paramPairs.append(ampersand);
      paramPairs.append(paramPair);
    }

    return paramPairs.toString();
  }

  /**
   * Parse the XML contained in the specified text.
   * 
   * @param value
   *          XML text
   * @return Document
   */
  public static Document parseXmlText(final String value) {
    // The parser comes from a shared cache, so its configuration and features are decided by
    // XMLParserCache.
    try {
      DocumentBuilder documentBuilder = XMLParserCache.getDocumentBuilder();
      InputSource source = new InputSource();
      source.setCharacterStream(new StringReader(value));
      return documentBuilder.parse(source);

    } catch (SAXException e) {
      // SAX and IO failures are both rethrown unchecked with the cause attached.
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Converts an XML document object into a string
   * 
   * @param doc
   *          The XML document to convert.
   * @return The string value of the given XML document.
   */
  public static String convertDocumentToText(Document doc) {

    TransformerFactory transfac = TransformerFactory.newInstance();

    Transformer trans = null;
    try {
      // A transformer with no stylesheet copies the DOM unchanged to the output.
      trans = transfac.newTransformer();
    } catch (TransformerConfigurationException e) {
      throw new RuntimeException(e);
    }

    // Omitting the XML declaration keeps the output usable as an HTML fragment.
    trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

    // create string from xml tree
    StringWriter sw = new StringWriter();
    StreamResult result = new StreamResult(sw);
    DOMSource source = new DOMSource(doc);

    try {
      trans.transform(source, result);
    } catch (TransformerException e) {
      throw new RuntimeException(e);
    }
    return sw.toString();
  }

  /**
   * Creates a new empty XML document ready for population.
   * 
   * @return A new document instance of type DOCUMENT_NODE.
   */
  public static Document createNewDocument() {

    // The new document has no root; the caller must append one before serializing.
    DocumentBuilder docBuilder = XMLParserCache.getDocumentBuilder();

    return docBuilder.newDocument();
  }

}
