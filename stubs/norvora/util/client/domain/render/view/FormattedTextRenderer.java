/*
 * Stand-in of the Norvora web client (the host): the view-renderer of the
 * host's base domains (SVR_STRING, SVR_DATETIME, code-table domains): the
 * field's value formatted by its domain, as one text node.
 */
package norvora.util.client.domain.render.view;

import norvora.util.client.ClientException;
import norvora.util.client.domain.util.DomainUtils;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.JDEException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

/**
 * Shows a field's stored value as text, formatted once by the field's
 * domain (through a marshal, the value that the marshal parsed).
 */
public class FormattedTextRenderer extends AbstractViewRenderer {

  @Override
  public void render(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    Object stored = context.getDataAccessor().getRaw(
      field.getBinding().getSourcePath());
    String domain = field.getDomain().getName();
    String value;
    try {
      value = DomainUtils.format(stored, domain);
    } catch (JDEException e) {
      throw new ClientException(-132000, domain, e);
    }
    fragment.appendChild(fragment.getOwnerDocument().createTextNode(value));
  }
}
