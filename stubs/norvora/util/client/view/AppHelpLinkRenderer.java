/*
 * Stand-in of the Norvora web client (the host): the renderer of the host's
 * own style norvora-util-client::app-help-link, a link to the help of the
 * page being rendered.
 */
package norvora.util.client.view;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Draws a plain link to the page's help.
 */
public class AppHelpLinkRenderer extends AbstractComponentRenderer {

  @Override
  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    Element link = fragment.getOwnerDocument().createElement("a");
    link.setAttribute("class", "app-help-link");
    link.setAttribute("href", "help/" + context.getPageID() + ".html");
    link.setAttribute("target", "_blank");
    link.setTextContent(context.getDataAccessor().get(
      ClientPaths.CDEJ_RESOURCES_PATH.extendPath("Text.Help")));
    fragment.appendChild(link);
  }
}
