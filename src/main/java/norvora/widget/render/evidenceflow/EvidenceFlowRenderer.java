package norvora.widget.render.evidenceflow;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.view.AbstractViewRenderer;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * A renderer that is responsible for appending a view element
 * for the evidence flow.
 *
 * In addition to the basic function of appending a view elements, this
 * renderer provides a set of JavaScript functions to allow interaction
 * with the AS3 evidence flow. In particular, these allow getting
 * of the data to be displayed by the AS3, as well as being able to change
 * the URL of the instance of the AS3 widget as well as to refresh it with
 * the new source.
 *
 *
 *
 */
@SuppressWarnings("deprecation")
public final class EvidenceFlowRenderer extends AbstractViewRenderer {

  /**
   * Renders the Evidence flow view element.
   *
   * This creates an <code>&lt:object&gt</code> HTML Element that contains
   * the swf file for the Evidence Flow AS3 and provides the functions
   * detailed in the class description to interact with the Evidence Flow.
   */
  public void render(Field source, DocumentFragment target,
    RendererContext context, RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {

    // The flow's XML is read from the field's source path with an extra "evidenceflow" step. It is
    // baked into the page by getContentXML.
    String contentXML = 
        context.getDataAccessor().get(
          source.getBinding().getSourcePath().extendPath(
            new String[] { EvidenceFlowRendererConst.kEvidenceFlow }));

    // One ID per render ties everything together: the controller div's id and uid, its iframe id,
    // and the dijit.byId lookups in the generated scripts. All of them must stay in step.
    String controllerID = HTMLUtils.getUniqueID();

    String getContentJS = generateGetContentJS(contentXML);
    String changeJS = generateCoverChangeJS(controllerID);

    context.includeScripts(EvidenceFlowRendererConst.kTextJavaScript,
      new String[] { getContentJS });
    context.includeScripts(EvidenceFlowRendererConst.kTextJavaScript,
      new String[] { changeJS });
    context.includeScripts(EvidenceFlowRendererConst.kTextJavaScript,
      new String[] { generateRefreshUIMControllerJS(controllerID) });
    // The shared evidenceflow.js script is included by URI, separately from the generated inline
    // functions.
    context.includeScriptURIs(EvidenceFlowRendererConst.kTextJavaScript,
      new String[]{EvidenceFlowRendererConst.kCoverFlowJavaScript});

    Element objectRef = target.getOwnerDocument().createElement(
      EvidenceFlowRendererConst.kObject);

    Element nestedFlexDiv = target.getOwnerDocument().createElement(
      EvidenceFlowRendererConst.kDiv);
    nestedFlexDiv.setAttribute(EvidenceFlowRendererConst.kClass,
        EvidenceFlowRendererConst.kNestedUIMContainer);

    // This uses the https codebase constant, not the deprecated http one.
    objectRef.setAttribute(EvidenceFlowRendererConst.kCodebase,
      EvidenceFlowRendererConst.kCodebaseValue1);
    objectRef.setAttribute(EvidenceFlowRendererConst.kClassID,
      EvidenceFlowRendererConst.kClassIDValue);
    objectRef.setAttribute(EvidenceFlowRendererConst.kWidth,
      EvidenceFlowRendererConst.k100Percent);
    objectRef.setAttribute(EvidenceFlowRendererConst.kHeight,
      EvidenceFlowRendererConst.kCoverFlowHeight);
    // The object's id and the embed's name share the value "EvidenceFlow". Changing one without
    // the other splits how the movie is found.
    objectRef.setAttribute(EvidenceFlowRendererConst.kID,
      EvidenceFlowRendererConst.kCoverFlow);
    // allowScriptAccess "always" lets the movie call page functions such as getContentXML and
    // coverChanged.
    objectRef.setAttribute(EvidenceFlowRendererConst.kAllowScriptAccess,
      EvidenceFlowRendererConst.kAllowScriptAccessValue);

    Element paramSrc = target.getOwnerDocument().createElement(
      EvidenceFlowRendererConst.kParam);
    paramSrc.setAttribute(EvidenceFlowRendererConst.kName,
      EvidenceFlowRendererConst.kSrc);
    paramSrc.setAttribute(EvidenceFlowRendererConst.kValue,
      EvidenceFlowRendererConst.kCoverFlowSWF);
    HTMLUtils.appendComment(paramSrc, EvidenceFlowRendererConst.kComment);

    Element wmode = target.getOwnerDocument().createElement(
      EvidenceFlowRendererConst.kParam);
    wmode.setAttribute(EvidenceFlowRendererConst.kName,
      EvidenceFlowRendererConst.kWmode);
    // wmode is set both as an object param and as an embed attribute. Keep the two values the
    // same.
    wmode.setAttribute(EvidenceFlowRendererConst.kValue,
      EvidenceFlowRendererConst.kWmodeValue);
    HTMLUtils.appendComment(wmode, EvidenceFlowRendererConst.kComment);

    objectRef.appendChild(paramSrc);
    objectRef.appendChild(wmode);

    // create the embed element inside the object.
    Element embed = target.getOwnerDocument().createElement(
      EvidenceFlowRendererConst.kEmbed);
    // The embed repeats the object's src, size and classid. Any change to one must be mirrored in
    // the other.
    embed.setAttribute(EvidenceFlowRendererConst.kSrc,
      EvidenceFlowRendererConst.kCoverFlowSWF);
    embed.setAttribute(EvidenceFlowRendererConst.kWidth,
      EvidenceFlowRendererConst.k100Percent);
    embed.setAttribute(EvidenceFlowRendererConst.kHeight,
      EvidenceFlowRendererConst.kCoverFlowHeight);
    embed.setAttribute(EvidenceFlowRendererConst.kName,
      EvidenceFlowRendererConst.kCoverFlow);
    embed.setAttribute(EvidenceFlowRendererConst.kQuality,
      EvidenceFlowRendererConst.kQualityValue);
    embed.setAttribute(EvidenceFlowRendererConst.kAllowScriptAccess,
      EvidenceFlowRendererConst.kAllowScriptAccessValue);
    embed.setAttribute(EvidenceFlowRendererConst.kPluginspage,
      EvidenceFlowRendererConst.kPluginspageValue);
    embed.setAttribute(EvidenceFlowRendererConst.kWmode,
      EvidenceFlowRendererConst.kWmodeValue);
    embed.setAttribute(EvidenceFlowRendererConst.kClassID,
      EvidenceFlowRendererConst.kClassIDValue);
    HTMLUtils.appendComment(embed, EvidenceFlowRendererConst.kComment);
    // end embed
    objectRef.appendChild(embed);
    // end object - appended to the overall DIV for the cover flow.
    nestedFlexDiv.appendChild(objectRef);

    // Appending the UIMController
    nestedFlexDiv.appendChild(createUIMControllerDiv(target, controllerID));

    // add callback to refreshController
    String callback = 
        new StringBuilder()
            .append("dojo.ready( function() {var uimController = dijit.byId('")
            .append(controllerID).append("');")
            .append(" norvora.util.onLoad.addSubscriber( ")
            .append("dojo.attr(uimController.getIFrame(), \"id\"),")
            .append(" function(iframeId, context) {")
            // Find the selected tab
            .append(" var sourceTab = norvora.tab.getSelectedTab();")
            // Find the widget ID of that tab
            .append(" var tabWidgetId = norvora.tab.getTabWidgetId(sourceTab);")
            // Get the topmost window
            .append(" var topmostWin = norvora.util.getTopmostWindow();")
            // Pass the page context so the save state can be managed
            .append(
              " topmostWin.norvora.util.Refresh.getController(tabWidgetId).pageLoaded( context.pageID,")
            .append(
              "norvora.util.ui.refresh.RefreshEvent.prototype.SOURCE_CONTEXT_INLINE);")
            .append("}); ")
            // end of dojo.ready(
            .append("}); ").toString();

    // The container is added before the dojo.ready callback script is included. The callback looks
    // the controller up by ID once the page is ready.
    target.appendChild(nestedFlexDiv);
    // On every page load in the controller's iframe, the callback reports the page ID to the
    // refresh controller of the currently selected tab, marked as an inline source.
    context.includeScripts(null, new String[] { callback });
  }

  /**
   * creates the DIV for UIMController
   *
   * @param target
   *          - document to create HTML.
   * @param controllerID
   *          - uniqueID to apply to UIMController .
   * @return Element for the UIMController to insert into.
   */
  private Element createUIMControllerDiv(DocumentFragment target,
      String controllerID) {
    // creating the UIMController,
    // using DOJO declartive markup so it gets expanded properly not to
    // hardcode it with an IFRAME
    // DIV
    Element uimController = target.getOwnerDocument().createElement(
      EvidenceFlowRendererConst.kDiv);
    uimController.setAttribute(EvidenceFlowRendererConst.kDOJOType,
      EvidenceFlowRendererConst.kNorvoraUIMController);
    // uid and id both carry the controller ID. The iframe id is the prefix plus that ID, so "abc"
    // gives "iframe-abc".
    uimController.setAttribute(EvidenceFlowRendererConst.kUid, controllerID);
    // IFRAME
    uimController.setAttribute(EvidenceFlowRendererConst.kIframeID,
        EvidenceFlowRendererConst.kIframeIDPrefix + controllerID);
    // DIV
    uimController.setAttribute(EvidenceFlowRendererConst.kID, controllerID);
    uimController.setAttribute(
        EvidenceFlowRendererConst.kIframeClassList,
        EvidenceFlowRendererConst.kUIMControllerStyle);
    // The frame starts empty. Content is only loaded when coverChanged calls setURL and loadPage.
    uimController.setAttribute(
        EvidenceFlowRendererConst.kLoadFrameOnCreate,
        EvidenceFlowRendererConst.kFalse);
    uimController.setAttribute(
        EvidenceFlowRendererConst.kResizeFrameOnLoad,
        EvidenceFlowRendererConst.kTrue);
    HTMLUtils.appendComment(uimController,
        EvidenceFlowRendererConst.kComment);
    return uimController;
  }

  /**
   * Generates the JavaScript to handle retrieving the XML content to render
   * and applying some formatting to the string so that it can be rendered
   * as a JavaScript variable.
   *
   * @param contentXML The XML string that represents the entity to render
   * @return JavaScript as a string
   */
  private String generateGetContentJS(String contentXML) {
    // The XML is escaped before being wrapped in the double quotes added below. Those quotes come
    // from this method, not from the escaper.
    String myXML = JavaScriptEscaper.escapeText(contentXML, true);

    JavaScriptVariable contentXMLVar =
      new JavaScriptVariable(
        EvidenceFlowRendererConst.kContentXML,
        "\"" + myXML + "\""); //$NON-NLS-1$

    JavaScriptFunction jsFunc = new JavaScriptFunction();
    jsFunc.setName(EvidenceFlowRendererConst.kGetContentXML);
    jsFunc.declareVariable(contentXMLVar);
    // The returned string is fixed at render time. Calling getContentXML later does not fetch
    // fresh data.
    jsFunc.returnValue(contentXMLVar);

    return jsFunc.toString();
  }

  /**
   * Generates the JavaScript function for reloading the UIM controller
   * IFrame. This essentially does a refresh.
   *
   * @param controllerID - the ID of the controller which has the IFrame that
   * is to be reloaded.
   * @return JavaScript function as String
   */
  private String generateRefreshUIMControllerJS(String controllerID) {
    // The controller ID fills {0}, so "x1" gives dijit.byId("x1").
    MessageFormat dijitFormat =
      new MessageFormat(EvidenceFlowRendererConst.kDijitByIdFormat);
    Object[] objs = { controllerID };
    JavaScriptVariable uimController =
    new JavaScriptVariable(EvidenceFlowRendererConst.kUimController,
        dijitFormat.format(objs));

    JavaScriptFunctionInvoker functionInvoker = new JavaScriptFunctionInvoker();
    // expression with 2 '.' for 3 levels within UIMController that we need
    // here.
    List<String> params = new ArrayList<String>();
    // "true" is passed as the argument of the reload call.
    params.add(EvidenceFlowRendererConst.kTrue);

    functionInvoker.addFunctionCall(uimController,
        EvidenceFlowRendererConst.kUIMControllerReloadMethod,
        params);


    JavaScriptFunction jsFunc = new JavaScriptFunction();
    jsFunc.setName(EvidenceFlowRendererConst.kRefreshUIMControllerSrc);
    jsFunc.declareVariable(uimController);
    jsFunc.declareFunctionInvocations(functionInvoker);

    return jsFunc.toString();
  }

  /**
   * Generates the JavaScript function for the Evidence Flow to call when
   * the cover changes and when it wants a URL to be loaded.
   *
   * @param controllerID - the ID of the controller which has the IFrame that
   * is to be reloaded.
   * @return JavaScript function as String
   */
  private String generateCoverChangeJS(String controllerID) {
    MessageFormat dijitFormat =
      new MessageFormat(EvidenceFlowRendererConst.kDijitByIdFormat);
    Object[] objs = { controllerID };
    JavaScriptVariable uimController =
      new JavaScriptVariable(EvidenceFlowRendererConst.kUimController,
      dijitFormat.format(objs));

    JavaScriptFunctionInvoker functionInvoker = new JavaScriptFunctionInvoker();
    List<String> urlList = new ArrayList<String>();
    // kURL is used as the name of the function's own parameter, not as a literal string.
    urlList.add(EvidenceFlowRendererConst.kURL);
    functionInvoker.addFunctionCall(uimController,
        EvidenceFlowRendererConst.kSetURL, urlList);
    // Order matters: the URL is set before loadPage. The smart panel event and saving the in-focus
    // cover follow afterwards.
    functionInvoker.addFunctionCall(uimController,
        EvidenceFlowRendererConst.kLoadPage);
    // The format quotes its braces because MessageFormat would otherwise read them as
    // placeholders.
    MessageFormat raiseCoverChangedEvent
      = new MessageFormat(
          EvidenceFlowRendererConst.kRaiseEvidenceFlowEventFormat);
    // Raising Cover.Changed event if a smart panel is present
    functionInvoker.addFunctionCall(raiseCoverChangedEvent.format(
            new String[] {EvidenceFlowRendererConst.kURL}));

    functionInvoker.addFunctionCall(
      EvidenceFlowRendererConst.kSaveInFocusCoverMethodCall);

    JavaScriptFunction jsFunc = new JavaScriptFunction();
    jsFunc.setName(EvidenceFlowRendererConst.kCoverChanged);
    jsFunc.declareParameter(EvidenceFlowRendererConst.kURL);
    jsFunc.declareVariable(uimController);
    jsFunc.declareFunctionInvocations(functionInvoker);

    return jsFunc.toString();
  }
}
