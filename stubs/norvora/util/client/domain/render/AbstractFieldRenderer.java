/*
 * Stand-in of the Norvora web client (the host): what the domain renderers
 * share: a component reaches them as the field it is.
 */
package norvora.util.client.domain.render;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugIn;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

/**
 * A domain renderer of fields.
 */
public abstract class AbstractFieldRenderer extends PlugIn
  implements DomainRenderer {

  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    render((Field) component, fragment, context, contract);
  }

  public abstract void render(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException;
}
