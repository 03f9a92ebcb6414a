/*
 * Renders a component as one script element whose source is a constant external address, ignoring
 * the component's data and the renderer context; acceptance is limited to fields.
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

public class ClockRenderer extends AbstractComponentRenderer {
  public void render(Component component, DocumentFragment fragment,
      RendererContext rendererContext, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {
    Element scriptElement = HTMLUtils.createElement(fragment, "script");
    // Nothing in the address comes from the component, so every accepted field renders the same
    // script.
    String url = "http://www.gmodules.com/ig/ifr?url=http://calendar.owner.example/googlecalendarviewer.xml&up_feed=http%3A%2F%2Fwww.google.com%2Fcalendar%2Ffeeds%2Fcalendar.owner%40mail.example%2Fpublic%2Fbasic&up_highlight=%23FF0000&up_borderStyle=solid&up_borderSize=2&synd=open&w=220&h=200&title=Google+Calendar+Viewer&border=%23ffffff%7C3px%2C1px+solid+%23999999&output=js";
    scriptElement.setAttribute("src", url);
    // The element reaches the output only through this append.
    fragment.appendChild(scriptElement);
  }

  /**
   * Rejects non-Field components first; because && short-circuits, the superclass check only sees
   * fields.
   */
  @Override
  public boolean acceptData(Object component) throws PlugInException {
    return (component instanceof Field) && super.acceptData(component);
  }
}
