/*
 * Stand-in of the Norvora web client (the host): the base of the domain
 * renderers that show a field's value for editing.
 */
package norvora.util.client.domain.render.edit;

import norvora.util.client.ClientException;
import norvora.util.client.domain.ClientDomain;
import norvora.util.client.domain.render.DomainRenderer;
import norvora.util.client.model.Component;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.domain.DomainException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugIn;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

/**
 * A domain renderer that shows a field's value for editing.
 */
public abstract class AbstractEditRenderer extends PlugIn
  implements DomainRenderer {

  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    render((Field) component, fragment, context, contract);
  }

  public abstract void render(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException;

  /**
   * @return the domain this renderer is configured under.
   */
  public ClientDomain getDomain() throws DomainException {
    return getPlugInDomain();
  }
}
