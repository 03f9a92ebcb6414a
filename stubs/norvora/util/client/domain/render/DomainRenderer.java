/*
 * Stand-in of the Norvora web client (the host): a renderer plug-in of a
 * domain.
 */
package norvora.util.client.domain.render;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

/**
 * Renders a field of the domain it is configured under.
 */
public interface DomainRenderer {

  void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException;
}
