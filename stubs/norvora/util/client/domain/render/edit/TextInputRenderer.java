/*
 * Stand-in of the Norvora web client (the host): the edit-renderer of the
 * host's base domains: a text input registered as a form item.
 */
package norvora.util.client.domain.render.edit;

import norvora.util.client.ClientException;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Shows a field's value in a text input.
 */
public class TextInputRenderer extends AbstractEditRenderer {

  @Override
  public void render(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    String id = context.addFormItem(field,
      (String) field.getParameters().get("LABEL"), null);
    Element input = fragment.getOwnerDocument().createElement("input");
    input.setAttribute("type", "text");
    input.setAttribute("id", id);
    input.setAttribute("name", id);
    input.setAttribute("value",
      context.getFormItemInitialValue(field, true, null));
    fragment.appendChild(input);
  }
}
