package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.widget.render.infrastructure.AbstractComponentRenderer;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Wraps the field, rendered with the "link" style, in three nested divs that draw a button.
 */
public class ButtonLinkRenderer extends AbstractComponentRenderer {
  public void render(Component component, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {
    // The model field object from which information is retrieved.
    Field field = (Field) component;

    // Each element is created through the owner document of the
    // DocumentFragment passed into the render method.
    Element buttonelement = fragment.getOwnerDocument().createElement("div");
    buttonelement.setAttribute("class", "button-link");
    // These handlers rely on dojo being present on the page.
    buttonelement.setAttribute("onmouseover",
        "dojo.addClass(this,'hover');");
    buttonelement.setAttribute("onmousedown",
        "dojo.addClass(this,'select');");
    buttonelement.setAttribute("onmouseup",
        "dojo.removeClass(this,'select');");
    // Clears both classes, so a press that leaves the button does not keep it in the 'select'
    // state.
    buttonelement.setAttribute("onmouseout",
        "dojo.removeClass(this,'hover');dojo.removeClass(this,'select');");

    Element buttonLeft = fragment.getOwnerDocument().createElement("div");
    // The divs nest left, then right, then center; only the center div holds the link.
    buttonelement.appendChild(buttonLeft);
    buttonLeft.setAttribute("class", "actioncontrol-button-left");

    Element buttonRight = fragment.getOwnerDocument().createElement("div");
    buttonRight.setAttribute("class", "actioncontrol-button-right");
    buttonLeft.appendChild(buttonRight);

    Element buttonCenter = fragment.getOwnerDocument().createElement("div");
    buttonCenter.setAttribute("class", "actioncontrol-button-center");
    buttonRight.appendChild(buttonCenter);

    // Each call to render is passed its own document fragment, created
    // from the owner document.
    DocumentFragment linkFragment = fragment.getOwnerDocument().createDocumentFragment();

    // Copy the field into a new builder, override its style with the
    // "link" style and render it into the link fragment. Rendering the
    // original field here instead would recurse into this renderer.
    FieldBuilder linkBuilder = ComponentBuilderFactory.createFieldBuilder();
    linkBuilder.copy(field);
    linkBuilder.setStyle(context.getStyle("link"));
    // The link is rendered with a subcontract of this renderer's contract.
    context.render(linkBuilder.getComponent(), linkFragment, contract.createSubcontract());

    // Place the rendered link inside the button.
    buttonCenter.appendChild(linkFragment);

    // Now it can be added into the primary document.
    fragment.appendChild(buttonelement);
  }
}
