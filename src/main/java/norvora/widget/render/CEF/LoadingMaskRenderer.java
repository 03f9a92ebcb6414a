package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.view.AbstractViewRenderer;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a {@link Field} that represents a <code>LoadingMask</code> Widget.
 *
 */
public class LoadingMaskRenderer extends AbstractViewRenderer {

  @Override
  public final void render(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {

    // Create mask element. This is a simple div containing a filler comment.
    Element mask = fragment.getOwnerDocument().createElement("div");
    mask.setAttribute("class", "loading-mask");
    String uniqueId = HTMLUtils.getUniqueID();
    mask.setAttribute("id", uniqueId);
    HTMLUtils.appendComment(mask, "filler");

    // Generic listening code. We simply subscribe to the page loaded event
    // so that we can remove the mask after this happens.
    String script = "dojo.addOnLoad(function()"
      + "{var handler = dojo.subscribe('/norvora/page/loaded', "
      + "function(message) {dojo.unsubscribe(handler);"
      + "var node = dojo.byId('" + uniqueId + "');"
      + "if (node) {node.parentNode.removeChild(node);}});});";

    context.includeScripts("text/javascript", new String[] {
      script
    });

    fragment.appendChild(mask);
  }
}
