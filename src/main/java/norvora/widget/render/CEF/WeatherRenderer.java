/*
 * Renders a component as one script element whose source is a fixed remote address, so the browser
 * fetches and runs that external script where the fragment is placed. Nothing from the component,
 * context or contract changes the output. acceptData limits the renderer to Field data on top of
 * the superclass's own check.
 */
package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;
import norvora.widget.render.infrastructure.AbstractComponentRenderer;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class WeatherRenderer extends AbstractComponentRenderer {
  public void render(final Component component,
      final DocumentFragment fragment, final RendererContext context,
      final RendererContract contract) throws ClientException,
      DataAccessException, PlugInException {

    final Element scriptElement =
        HTMLUtils.createElement(fragment, "script");
    // The address is constant and the component is never read, so every accepted Field renders the
    // same 320 by 230 script output.
    final String url =
        "http://www.gmodules.com/ig/ifr?url=http://www.labpixies.com/campaigns/weather/weather.xml&up_degree_unit_type=0&up_first_load=1&up_locations=0&up_zip_code=0&up_city_code=0&up_disable_os=0&synd=open&w=320&h=230&title=&border=%23ffffff%7C3px%2C1px+solid+%23999999&output=js";
    scriptElement.setAttribute("src", url);
    // Appending puts the script after any nodes already in the fragment.
    fragment.appendChild(scriptElement);
  }

  @Override
  public boolean acceptData(final Object data) throws PlugInException {
    // The instanceof test runs first, so non-Field data returns false without reaching the
    // superclass check.
    return (data instanceof Field) && super.acceptData(data);
  }
}
