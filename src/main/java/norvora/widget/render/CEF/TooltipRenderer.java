package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.widget.render.infrastructure.AbstractComponentRenderer;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class TooltipRenderer extends AbstractComponentRenderer {
  // Keys
  private static final String INF_RESOURCE_PROPERTY_FILE
   = "norvora.widget.render.infrastructure.i18n.Tooltip";

  private static final String BUTTON_CLOSE_ALTTEXT
   = "button.close.alttext";

  private static final String BUTTON_CLOSE_ICON
   = "button.close.icon";

  private static final String BUTTON_CLOSE_ICON_HOVER
   = "button.close.icon.hover";

  private static final String DIALOG_ANNOUNCEMENT_TEXT
   = "tooltip.dialog.announcement.text";

  public void render(final Component component,
      final DocumentFragment fragment, final RendererContext context,
      final RendererContract contract) throws ClientException,
      DataAccessException, PlugInException {

    initialize(fragment, context, null);

    final Field field = (Field) component;

    final FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    // Get the target Id
    final String id = context.getDataAccessor().get(
      field.getBinding().getSourcePath().extendPath("tooltip/@id"));

    // Get the Open Delay attribute
    String openDelay = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("tooltip/@openDelay"));

    // Get the Close Button Alt Text
    final Path textPath =
        ClientPaths.GENERAL_RESOURCES_PATH
            .extendPath(INF_RESOURCE_PROPERTY_FILE);

    final String closeButtonAltText =
        context.getDataAccessor().get(
            textPath.extendPath(BUTTON_CLOSE_ALTTEXT));

    // Get the Close Button Default and Hover icons
    final String closeButtonDefaultIcon =
        "../"
            + context.getDataAccessor().get(
                textPath.extendPath(BUTTON_CLOSE_ICON));

    final String closeButtonHoverIcon =
        "../"
            + context.getDataAccessor().get(
                textPath.extendPath(BUTTON_CLOSE_ICON_HOVER));

    // get the announcement text
    final String tooltipDialogAnnouncementText =
        context.getDataAccessor().get(
            textPath.extendPath(DIALOG_ANNOUNCEMENT_TEXT));

    // If no valid delay value is given then default to 100ms
    if (openDelay.length() == 0) {
      openDelay = "100";
    }

    // Get the close delay
    String closeDelay = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("tooltip/@closeDelay"));

    // If no valid delay value is given then default to 500ms
    if (closeDelay.length() == 0) {
      closeDelay = "500";
    }

    // The order in which the tooltip positions itself carrying
    // out a set of fall backs if necessary.
    String orientation =
        context.getDataAccessor().get(
            field.getBinding().getSourcePath().extendPath(
                "tooltip/@orientation"));

    if (orientation.length() == 0) {
      orientation = "{'BL':'TL', 'BR':'TR', 'TL':'BL', 'TR':'BR'}";
    }

    // Create the tooltip dialog element
    final Element tooltipDiv =
        fragment.getOwnerDocument().createElement("div");
    tooltipDiv.setAttribute("class", "tooltip-startup-position");
    tooltipDiv.setAttribute("dojoType", "norvora.DelayedTooltipDialog");
    tooltipDiv.setAttribute("targetNode", id);
    tooltipDiv.setAttribute("closeDelay", closeDelay);
    tooltipDiv.setAttribute("openDelay", openDelay);
    tooltipDiv.setAttribute("orientation", orientation);
    tooltipDiv.setAttribute("closeButtonAltText", closeButtonAltText);
    tooltipDiv.setAttribute("closeButtonDefaultIcon", closeButtonDefaultIcon);
    tooltipDiv.setAttribute("closeButtonHoverIcon", closeButtonHoverIcon);
    tooltipDiv.setAttribute("tooltipDialogAnnouncementText",
      tooltipDialogAnnouncementText);

    final Path tooltipDataPath = field.getBinding().getSourcePath().extendPath(
        "tooltip/data");
    fBuilder.setSourcePath(tooltipDataPath);
    // This will set Domain/Style (if present)
    Utils.readDomainStyle(context, fBuilder, tooltipDataPath);
    final DocumentFragment fieldFragment =
        fragment.getOwnerDocument().createDocumentFragment();
    context.render(fBuilder.getComponent(), fieldFragment,
        contract.createSubcontract());
    tooltipDiv.appendChild(fieldFragment);

    // Append the tooltip dialog to the fragment
    fragment.appendChild(tooltipDiv);

  }

  private void initialize(final DocumentFragment fragment,
      final RendererContext context, final Element page) {

    final String libraries[] = {
      "norvora.DelayedTooltipDialog",
    };

    // Include the CEF utility script and the tooltip dialog library
    context.includeScriptURIs("text/javascript",
        new String[] {
          "../CDEJ/jscript/CEFUtils.js"
        });
    context.includeScriptsFor(libraries);
  }

}
