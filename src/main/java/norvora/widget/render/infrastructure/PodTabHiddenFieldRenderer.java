/*
 * Renders a hidden input whose value follows the selected tab of a tab container, so that the
 * choice is sent back with the form.
 */
package norvora.widget.render.infrastructure;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.edit.AbstractEditRenderer;
import norvora.util.client.model.ComponentParameters;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.JavaScriptEscaper;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * This renderer is to render a 'augmented' hidden field that will keep track
 * of the selected tab in a tab container  
 * Its a kind of javascript hack to track the tab that user clicked  
 * 
 */
public class PodTabHiddenFieldRenderer extends AbstractEditRenderer {

  /**
   * The three parameters are escaped for JavaScript before use because they are spliced into
   * script text; the same escaped values also form the form key and the input's default value.
   */
  @Override
  public void render(Field field, DocumentFragment fragment,
      RendererContext rloContext, RendererContract rloContract)
      throws ClientException, DataAccessException, PlugInException {

    ComponentParameters componentParameters = field.getParameters(); 

    String tabContainerID = JavaScriptEscaper.escapeText((String) componentParameters
        .get("tabContainerID"), true);
    String podID = JavaScriptEscaper.escapeText((String) componentParameters
        .get("podID"), true);
    String defaultTab = JavaScriptEscaper.escapeText((String) componentParameters
        .get("defaultTab"), true);

    // Builds a key from the escaped parameters: podID "p1" and tabContainerID "tabs" give
    // "pod/p1/tab-config/tabs".
    String formKey = "pod/" + podID + "/tab-config/" + tabContainerID;
    // The returned ID is reused as both the input's id and name, which lets the script locate the
    // input with dojo.byId and posts its value under the registered form item.
    String targetID = rloContext.addFormItem(field, "", formKey);
    
    // Subscribes to the "<tabContainerID>-selectChild" topic and, each time it fires, copies the
    // selected child's id into the hidden input.
    rloContext.includeScripts(null,
                new String[] { "dojo.subscribe('" + tabContainerID
                + "-selectChild', function(child)"
                + "{var tabHiddenField = dojo.byId(\"" + targetID + "\");" 
                + "tabHiddenField.value = child.id;});" });   
    
    Element hiddenFieldInput = fragment.getOwnerDocument().createElement("input");
    hiddenFieldInput.setAttribute("type", "hidden");
    hiddenFieldInput.setAttribute("id", targetID);
    hiddenFieldInput.setAttribute("name", targetID);
    // Until a tab is selected, the input holds the escaped defaultTab parameter.
    hiddenFieldInput.setAttribute("value", defaultTab);
    hiddenFieldInput.setAttribute("title", "hidden_reset");
    
    fragment.appendChild(hiddenFieldInput); 
  }
}
