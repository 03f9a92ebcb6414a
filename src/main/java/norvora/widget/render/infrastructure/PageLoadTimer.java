/*
 * Renders a page load timer field as a paragraph that holds an empty div with the id loadingtime.
 * Before building that markup, it registers the PageLoadTimer JavaScript file with the renderer
 * context.
 */
package norvora.widget.render.infrastructure;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.edit.AbstractEditRenderer;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Field renderer that displays the browser page load timer
 * 显示浏览器加载耗时
 */
public class PageLoadTimer extends AbstractEditRenderer {

  /**
   * {@inheritDoc}
   */
  @Override
  public void render(final Field field, final DocumentFragment fragment,
      final RendererContext context, final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    // The script is registered before the markup is built, and no page element is passed in.
    initialize(fragment, context, null);

    Element timerTag = fragment.getOwnerDocument().createElement("p");
    Element timerDiv = fragment.getOwnerDocument().createElement("div");
    timerDiv.setAttribute("id", "loadingtime");
    timerTag.appendChild(timerDiv);
    fragment.appendChild(timerTag);
  }

  private void initialize(final DocumentFragment fragment,
      final RendererContext context, final Element page) {
    // Registers one script URI, of type text/javascript, with the context.
    context.includeScriptURIs("text/javascript", new String[] { "../CDEJ/jscript/PageLoadTimer.js" });

  }

}
