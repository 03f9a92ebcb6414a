/*
 * Holds the tag names, attribute names and values, script paths and JavaScript text templates that
 * EvidenceFlowRenderer uses to build the plugin markup, the controller div and the generated
 * script functions. The private constructor keeps the class from being instantiated.
 */
package norvora.widget.render.evidenceflow;

/**
 *
 * The Constants file used by the EvidenceFlow Renderer
 *
 */
public class EvidenceFlowRendererConst {
  
  private EvidenceFlowRendererConst() {
    // not used
  }
  
  public static final String kHeight = "height";
  
  public static final String kWidth = "width";
  
  public static final String kFalse = "false";
  
  public static final String kTrue = "true";
  
  /**
   * The same relative path is used for both the param src value and the embed src, so the object
   * and embed forms load one file.
   */
  public static final String kCoverFlowSWF = "../flex/EvidenceFlow.swf";
  
  /**
   * This is the object's id and also the embed's name.
   */
  public static final String kCoverFlow = "EvidenceFlow";
  
  public static final String kObject = "object";
  
  public static final String kCodebase = "codebase";
  
  /**
   * @deprecated the expected value is now {@link #kCodebaseValue1}
   */
  @Deprecated
  public static final String kCodebaseValue =
    "http://fpdownload.macromedia.com/get/flashplayer/current/swflash.cab";
  
  /**
   * The renderer sets this value on the object's codebase attribute.
   */
  public static final String kCodebaseValue1 =
    "https://fpdownload.macromedia.com/get/flashplayer/current/swflash.cab";
  
  public static final String kClass = "class";
  
  public static final String kClassID = "classid";
  
  public static final String kClassIDValue =
    "clsid:D27CDB6E-AE6D-11cf-96B8-444553540000";
  
  public static final String kName = "name";
  
  public static final String kID = "id";
  
  public static final String kParam = "param";
  
  public static final String kValue = "value";
  
  public static final String kSrc = "src";
  
  public static final String kWmode = "wmode";
  
  public static final String kWmodeValue = "opaque";
  
  public static final String kEmbed = "embed";
  
  public static final String kDiv = "div";
  
  public static final String kQuality = "quality";
  
  public static final String kQualityValue = "high";
  
  public static final String kAllowScriptAccess = "allowScriptAccess";
  
  public static final String kAllowScriptAccessValue = "always";
  
  public static final String kPluginspage = "pluginspage";
  
  public static final String kIframeClassList = "iframeClassList";
  
  public static final String kLoadFrameOnCreate = "loadFrameOnCreate";
  
  public static final String kUIMControllerStyle = "evidenceFlowIFrame";
  
  public static final String kResizeFrameOnLoad = "resizeFrameOnLoad";
  
  public static final String kNestedUIMContainer = "nested-uim-container";
  
  public static final String kContentXML = "contentXML";
  
  public static final String kGetContentXML = "getContentXML";
  
  public static final String kPluginspageValue =
    "https://www.adobe.com/go/getflashplayer";
  
  public static final String kIframeID = "iframeId";
  
  public static final String kIframeIDPrefix = "iframe-";
  
  public static final String kNorvoraUIMController = "norvora.UIMController";
  
  public static final String kDOJOType = "dojoType";
  
  public static final String kUid = "uid";
  
  public static final String kFrameborder = "frameborder";
  
  public static final String k100Percent = "100%";
  
  /**
   * This is used as the height of both the object and the embed, while both widths are 100%.
   */
  public static final String kCoverFlowHeight = "194";
  
  public static final String kTextJavaScript = "text/javascript";
  
  public static final String kCoverFlowJavaScript =
    "../CDEJ/jscript/evidenceflow.js";
  
  public static final String kZero = "0";
  
  public static final String kComment = "comment";
  
  /**
   * This is a MessageFormat pattern. For example, controller ID "abc" yields dijit.byId("abc"),
   * which becomes the initial value of the uimController variable.
   */
  public static final String kDijitByIdFormat = "dijit.byId(\"{0}\")";
  
  public static final String kUimController = "uimController";
  
  /**
   * This is the parameter name of the generated coverChanged function and also the bare argument
   * passed to setURL, so the caller's value flows through.
   */
  public static final String kURL = "url";
  
  public static final String kSetURL = "setURL";
  
  public static final String kLoadPage = "loadPage";
  
  /**
   * This is appended as a step to the field's source path to fetch the content XML.
   */
  public static final String kEvidenceFlow = "evidenceflow";
  
  public static final String kCoverChanged = "coverChanged";
  
  /**
   * This is a MessageFormat pattern in which the quoted braces produce literal { and }, and {0}
   * receives the unquoted name url, so the variable is passed rather than a string.
   */
  public static final String kRaiseEvidenceFlowEventFormat =
    "var smartPanel = norvora.tab.getSmartPanelIframe();\n"
    + "if(smartPanel != null)'{'\n "
    + "norvora.contentPanel.checkSmartPanelLoaded({0}," +
      "\"EvidenceFlow.Cover.Changed\");\n'}'";
  
  public static final String kSaveInFocusCoverMethodCall =
    "EvidenceFlow.saveInFocusCover();";
  
  public static final String kRefreshUIMControllerSrc =
    "refreshUIMControllerSrc";
  
  /**
   * This is appended after uimController followed by a dot and called with kTrue. The result is
   * uimController.getIFrame().contentWindow.location.reload(true);.
   */
  public static final String kUIMControllerReloadMethod =
    "getIFrame().contentWindow.location.reload";
}
