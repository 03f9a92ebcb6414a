/*
 * Holds string constants for reading advice XML and building its HTML and JavaScript: paths and
 * filters for the advice, item, link and param nodes, HTML tag and attribute names, and script
 * snippets that hook the page's Advisor object to load, unload, refresh and modal links. Several
 * constants are fragments meant to be joined with runtime values. The class has only static fields
 * and a private constructor.
 */
package norvora.widget.render.advisor;

/**
 * The class containing XML constants file
 *
 */
public final class AdviceConst {

  // XML file Constants
  public final static String kEmptyString = "";

  public final static String kAdviceTag = "advice";

  public final static String kHTMLDivTag = "div";

  public final static String kHTMLTableTag = "table";

  public final static String kItemPath = "item";

  /**
   * Same name as kItemPath with a trailing [] suffix, the pattern every Filter constant here
   * follows beside its plain path.
   */
  public final static String kItemFilter = "item[]";

  /**
   * The leading slash lets this be appended directly to a base node path.
   */
  public final static String kDisplayTextTag = "/displayText";

  public final static String kHTMLTRTag = "tr";

  public final static String kHTMLTDTag = "td";

  public final static String kLinkItemTag = "linkItem";

  public final static String kLinkItemFilter = "/linkItem[]";

  public final static String kLinkFilter = "/link";

  public final static String kLink = "link";

  public final static String kLinkDisplayTextPath = "/link/displayText";

  /**
   * Literal markup for string building, unlike kHTMLSPANTag, which is the bare tag name.
   */
  public final static String kHTMLOpeningSpanTag = "<span>";

  public final static String kHTMLClosingSpanTag = "</span>";

  public final static String kParamsParamPath = "/params/param";

  public final static String kParamsParamFilter = "/params/param[]";

  public final static String kNameAttribute = "@name";

  public final static String kXMLDeclarationOutputValue = "yes";

  public final static String kAdviceItemStyle = "advice-item";

  public final static String kXPathWildCard = "/*";

  public final static String kXPathWildCardFilter = "/*[]";

  public final static String kTypeJavaScript = "text/javascript";

  public final static String kRefreshJSFile = "../CDEJ/jscript/refreshAdvisor.js";

  /**
   * Registers Advisor.onLoadHandler with dojo to run once the page has loaded; kUnLoadFunction is
   * the matching unload hook.
   */
  public final static String kLoadFunction = "dojo.addOnLoad(function(){Advisor.onLoadHandler();});";

  public final static String kUnLoadFunction = "dojo.addOnUnload(function(){Advisor.unLoad();});";

  public final static String kHTMLIDAttribute = "id";

  public final static String kAdviceDIVIdValue = "advisor";

  public final static String kHTMLSPANTag = "span";

  public final static String kGetPathSelector = "get";

  public final static String kPingPathSelector = "ping";

  /**
   * These four names match the attributes read by the kPath constants below, including the
   * all-lowercase polling frequency.
   */
  public final static String kHasAdviceChanged = "hasAdviceChanged";

  public final static String kAdviceHTML = "adviceHTML";

  public final static String kAdviceContextID = "adviceContextID";

  public final static String kTimeStamp = "timeStamp";

  public final static String kRefreshIntervalInMilliSec = "refreshIntervalInMilliSec";

  public final static String kAdvisorPollingFrequency = "advisorpollingfrequency";

  /**
   * The leading // matches an advice element at any depth in the document.
   */
  public final static String kPathAdviceContextID = "//advice/@adviceContextID";

  public final static String kPathtimeStamp = "//advice/@timeStamp";

  public final static String kPathRefreshIntervalInMilliSec = "//advice/@refreshIntervalInMilliSec";

  public final static String kPathAdvisorPollingFrequency = "//advice/@advisorpollingfrequency";

  public final static String kPathItem = "//advice/item";

  public final static String kPathParam = "//linkItem/link/params/param";

  public final static String kPathItemFilter = "/advice/item[";

  public final static String kPathClosingFilter = "]/*";

  public final static String kPathSeparator = "/";

  public final static String kLinkParamsParamPath = "link/params/param";

  public final static String kExcludedadviceitemtypes = "excludedadviceitemtypes";

  public final static String kTextResource = "text-resource";

  /**
   * kSetExcludedAdviceItemTypes + value + kJSFunctionCloseBracket, value a,b, gives
   * Advisor.setExcludedAdviceItemTypes("a,b"); with the value inside quotes.
   */
  public final static String kSetExcludedAdviceItemTypes = "Advisor.setExcludedAdviceItemTypes(\"";

  public final static String kJSFunctionCloseBracket = "\");";

  /**
   * Closed with kJSFunctionCloseBracket the same way.
   */
  public final static String kSetAltTextForLoadingIcon =
      "Advisor.setAltTextForLoadingIcon(\"";

  public final static String kLoadingAltTextResourceKey = "LoadingIcon.AltText";

  public final static String kCategory = "@category";

  public final static String kUndefined = "undefined";

  public final static String kDisplayText = "displayText";

  public final static String kImageSrc = "src";

  public final static String kAdviceDivider = "../Images/advisor_divider.png";

  public final static String kImageTag = "img";

  public final static String kBRTag = "br";

  public final static String kEquals = "=";

  /**
   * Used with kQuestion, kAmpersand and kEquals to build a query, for example ?o3ctx=4096&id=7.
   */
  public final static String kLinkParams = "o3ctx=4096";

  public final static String kQuestion = "?";

  public final static String kAmpersand = "&";

  public final static String kTrue = "true";

  /**
   * Unlike kModalScript2, both deprecated scripts act only when jsModals is truthy and return
   * false.
   */
  @Deprecated
  public final static String kModalScript =
      "if(jsModals){ openModalDialog(arguments[0],''); return false;}";
  @Deprecated
  public final static String kModalScript1 =
      "if(jsModals){ Advisor.constructAndOpenModalURL(arguments[0] || window.event); return false;}";

  /**
   * arguments[0] || window.event takes the handler's event argument and falls back to the global
   * event when there is none.
   */
  public final static String kModalScript2 =
      "Advisor.constructAndOpenModalURL(arguments[0] || window.event);";

  public final static String kOnClick = "onClick";

  public final static String kClass = "class";

  public final static String kAnchorClass = "ac";

  public final static String kHREF = "href";

  public final static String kLinkDisplayText = "link/displayText";

  public final static String kAnchorElement = "a";

  /**
   * Both are relative to an item node and read the pageID and modal attributes of its link child.
   */
  public final static String kLinkPageIDPath = "link/@pageID";

  public final static String kLinkModalPath = "link/@modal";

  public final static String kComma = ",";

  /**
   * Private constructor
   */
  private AdviceConst() {

  }
}
