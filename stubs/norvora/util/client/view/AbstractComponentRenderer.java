/*
 * Stand-in of the Norvora web client (the host): the base of the component
 * renderers that styles name.
 */
package norvora.util.client.view;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugIn;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

/**
 * Renders a component of a style into a document fragment.
 */
public abstract class AbstractComponentRenderer extends PlugIn {

  public abstract void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException;

  /**
   * @return whether the renderer takes this data; true unless overridden.
   */
  public boolean acceptData(Object data) throws PlugInException {
    return true;
  }
}
