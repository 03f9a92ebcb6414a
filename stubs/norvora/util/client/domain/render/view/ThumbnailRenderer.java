/*
 * Stand-in of the Norvora web client (the host): the view-renderer of the
 * host's THUMBNAIL_XML domain, which shows one thumbnail entry of a
 * thumbnail picker (<entry id="1"><thumbnail>URL</thumbnail></entry>) as an
 * image.
 */
package norvora.util.client.domain.render.view;

import norvora.util.client.ClientException;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Shows a thumbnail entry's image.
 */
public class ThumbnailRenderer extends AbstractViewRenderer {

  @Override
  public void render(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    Element image = fragment.getOwnerDocument().createElement("img");
    image.setAttribute("src", context.getDataAccessor().get(
      field.getBinding().getSourcePath().extendPath("thumbnail")));
    image.setAttribute("alt", "");
    fragment.appendChild(image);
  }
}
