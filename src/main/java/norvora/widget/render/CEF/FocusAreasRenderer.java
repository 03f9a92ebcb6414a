/*
 * Renders an edit widget for a list of focus areas read from the bound source data, with a text
 * box and Add button, one pre-checked checkbox per existing area, a hidden form field, and Save
 * and Cancel links. The render method reads the data twice. It first builds an inline script that
 * seeds a JavaScript variable hiddenField with all area texts. It then builds the DOM: a script
 * tag, a table with the input row and the checkbox cell, the hidden input registered through the
 * context, and a div holding the two links. Client behaviour comes from CaseAudit functions in the
 * included CaseAudit.js.
 */
package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.edit.AbstractEditRenderer;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class FocusAreasRenderer extends AbstractEditRenderer {

/**
 * Base path of the localised label bundle; the Save and Cancel link texts are read from its
 * button.save and button.cancel keys.
 */
private static final Path RESOURCE_PATH = ClientPaths.GENERAL_RESOURCES_PATH
    .extendPath(new String[] { "norvora.widget.render.infrastructure.i18n.CaseAudits" });



  @Override
  public void render(Field field, DocumentFragment documentFragment, RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {
    // The trailing [] marks the repeated focusarea element. Each iteration below turns it into a
    // 1-based index through applyIndex, so the first area is index 1.
    Path focusAreasPath = field.getBinding().getSourcePath().extendPath(new String[]{"focusareas/data/focusarea[]"});
    int numFocusAreas = context.getDataAccessor().count(focusAreasPath);
    // Collects every area text, JavaScript-escaped and followed by a tab, to give the client
    // script its starting value.
    String hiddenFieldInitString = "";
    StringBuffer updateHiddenFieldScript = new StringBuffer();
    updateHiddenFieldScript.append("var hiddenField='';");

    // For areas "A" and "B" this loop yields "A<tab>B<tab>", with a trailing tab after the last
    // entry.
    for(int i = 0; i < numFocusAreas; i++) {
      Path focusAreaPath = focusAreasPath.applyIndex(0, i+1, true);
      Path textPath = focusAreaPath.extendPath(new String[]{"@text"});
      String text = JavaScriptEscaper.escapeText(context.getDataAccessor().get(textPath),true);
      hiddenFieldInitString += text + "\t";
    }

    // With no focus areas the string stays empty, so the emitted script is only var
    // hiddenField=''; and never an empty double-quoted assignment.
    if(hiddenFieldInitString.length() != 0) {
      updateHiddenFieldScript.append("hiddenField=");
      updateHiddenFieldScript.append("\"");
      updateHiddenFieldScript.append(hiddenFieldInitString);
      updateHiddenFieldScript.append("\"");
      updateHiddenFieldScript.append(";");
    }
    // The script is handed to the context to include, rather than appended to the fragment, so
    // hiddenField is declared by the page-level scripts.
    context.includeScripts("text/javascript", new String[]{updateHiddenFieldScript.toString()});

    Element script = documentFragment.getOwnerDocument().createElement("script");
    script.setAttribute("src", "../CDEJ/jscript/list-sort.js");
    script.setAttribute("type", "text/javascript");
    // The text child stops the script element from being empty, so it has both an opening and a
    // closing tag.
    Node textValue = documentFragment.getOwnerDocument().createTextNode("// script content");
    script.appendChild(textValue);
    documentFragment.appendChild(script);
    context.includeScriptURIs("text/javascript", new String[]{"../CDEJ/jscript/CaseAudit.js"});
    Element mainDiv = documentFragment.getOwnerDocument().createElement("div");
    documentFragment.appendChild(mainDiv);
    Element table = documentFragment.getOwnerDocument().createElement("table");
    mainDiv.appendChild(table);
    Element tr = documentFragment.getOwnerDocument().createElement("tr");
    Element td = documentFragment.getOwnerDocument().createElement("td");
    table.appendChild(tr);

    Element textAreaInput = documentFragment.getOwnerDocument().createElement("input");
    textAreaInput.setAttribute("type", "text");
    textAreaInput.setAttribute("id", "newFocusArea");
    textAreaInput.setAttribute("size", "80");
    // Enables the Add button only while the text box holds at least one character. It looks the
    // button up by the fixed id addButton set below.
    textAreaInput.setAttribute("onkeyup", "dojo.byId('addButton').disabled=this.value.length == 0;");
    td.appendChild(textAreaInput);
    HTMLUtils.appendNbsp(td);

    Element buttonInput = documentFragment.getOwnerDocument().createElement("input");
    buttonInput.setAttribute("type", "button");
    buttonInput.setAttribute("value", "Add");
    buttonInput.setAttribute("id", "addButton");
    // The Add button starts disabled because the text box starts empty; the onkeyup handler above
    // is the only thing that enables it.
    buttonInput.setAttribute("disabled","true");
    buttonInput.setAttribute("onClick", "CaseAudit.addFocusAreaToList()");

    td.appendChild(buttonInput);
    tr.appendChild(td);
    // Second cell of the same row, with the fixed id focusAreaList; it receives one checkbox,
    // label text and line break per existing area.
    Element newtd = documentFragment.getOwnerDocument().createElement("td");
    newtd.setAttribute("id", "focusAreaList");
    tr.appendChild(newtd);

    // Same 1-based walk as the first loop. This time the raw id and text are used, because they go
    // into DOM attributes and text nodes rather than into a script literal.
    for(int i = 0; i < numFocusAreas; i++) {
      Path focusAreaPath = focusAreasPath.applyIndex(0, i+1, true);
      Path idPath = focusAreaPath.extendPath(new String[]{"@id"});
      String id = context.getDataAccessor().get(idPath);
      Path focusAreaTextPath = focusAreaPath.extendPath(new String[]{"@text"});
      String text = context.getDataAccessor().get(focusAreaTextPath);

      Element checkboxField = documentFragment.getOwnerDocument().createElement("input");
      checkboxField.setAttribute("type","checkbox");
      checkboxField.setAttribute("id", id);
      checkboxField.setAttribute("name", id);
      // Every existing area starts selected. Unticking one calls CaseAudit.selectOrDeselect with
      // the checkbox element.
      checkboxField.setAttribute("checked", "true");
      checkboxField.setAttribute("value", text);
      checkboxField.setAttribute("onclick", "CaseAudit.selectOrDeselect(this)");
      Node textNode = documentFragment.getOwnerDocument().createTextNode(text);
      newtd.appendChild(checkboxField);
      newtd.appendChild(textNode);
      Element br = documentFragment.getOwnerDocument().createElement("br");
      newtd.appendChild(br);
    }
    ////hidden field to store focus areas
    String targetID = context.addFormItem(field, (String) field.getParameters().get("LABEL"), null);
    // targetID comes from registering the field as a form item, labelled by its LABEL parameter.
    // The same id names this hidden input and is passed to CaseAudit.mapVarToForm, which ties the
    // Save link to this input.
    Element hiddenField = documentFragment.getOwnerDocument().createElement("input");
    hiddenField.setAttribute("type", "hidden");
    hiddenField.setAttribute("id", targetID);
    hiddenField.setAttribute("name", targetID);
    documentFragment.appendChild(hiddenField);
    Element buttonDiv = documentFragment.getOwnerDocument().createElement("div");
    buttonDiv.setAttribute("id", "focusAreaButtons");
    buttonDiv.setAttribute("class", "center");
    documentFragment.appendChild(buttonDiv);
    // Labels are looked up under RESOURCE_PATH, so the data accessor must expose that bundle or
    // the lookup fails with DataAccessException.
    String saveLabel = context.getDataAccessor().get(RESOURCE_PATH.extendPath(new String[]{"button.save"}));
    String cancelLabel = context.getDataAccessor().get(RESOURCE_PATH.extendPath(new String[]{"button.cancel"}));
    Path auditPlanIDParamPath = ClientPaths.PARAM_PATH.extendPath(new String[]{"auditPlanID"});
    Path returnPageParamPath = ClientPaths.PARAM_PATH.extendPath(new String[]{"returnPage"});
    String auditPlanID = context.getDataAccessor().get(auditPlanIDParamPath);
    String returnPage = context.getDataAccessor().get(returnPageParamPath);
    // For returnPage "AuditPlan" and auditPlanID "42", the result is
    // "AuditPlanPage.do?auditPlanID=42".
    returnPage += "Page.do?auditPlanID=" + auditPlanID;
    StringBuffer mapVarToFormScript = new StringBuffer();
    // Inside an inline onclick handler, arguments[0] is the browser event object, so mapVarToForm
    // receives the event followed by the hidden field id.
    mapVarToFormScript.append("CaseAudit.mapVarToForm(arguments[0], '");
    mapVarToFormScript.append(targetID);
    mapVarToFormScript.append("');");
    Element saveAnchor = documentFragment.getOwnerDocument().createElement("a");
    saveAnchor.setAttribute("class", "ac");
    saveAnchor.setAttribute("onclick", mapVarToFormScript.toString());
    saveAnchor.setAttribute("href","#");
    Text saveAnchorText = documentFragment.getOwnerDocument().createTextNode(saveLabel);
    saveAnchor.appendChild(saveAnchorText);
    buttonDiv.appendChild(saveAnchor);
    HTMLUtils.appendNbsp(buttonDiv);
    StringBuffer openPageScript = new StringBuffer();
    openPageScript.append("CaseAudit.openPage('");
    // The URL is escaped for JavaScript because it sits inside a single-quoted string literal in
    // the onclick attribute.
    openPageScript.append(JavaScriptEscaper.escapeText(returnPage, true));
    openPageScript.append("');");
    Element cancelAnchor = documentFragment.getOwnerDocument().createElement("a");
    cancelAnchor.setAttribute("class", "ac");
    cancelAnchor.setAttribute("href", "#");
    cancelAnchor.setAttribute("onclick", openPageScript.toString());
    Text cancelAnchorText = documentFragment.getOwnerDocument().createTextNode(cancelLabel);
    cancelAnchor.appendChild(cancelAnchorText);
    buttonDiv.appendChild(cancelAnchor);
  }
}
