/*
 * Renders a chart field by building a child field bound to the "chart" node under the field's
 * source path, styling it from that node's "@style" value, and passing it back to the context to
 * render into the same fragment.
 */
package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.widget.render.infrastructure.AbstractComponentRenderer;

import org.w3c.dom.DocumentFragment;

public class ChartRenderer extends AbstractComponentRenderer {
  public void render(Component component, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // Any component that is not a Field fails this cast.
    Field field = (Field) component;

    fBuilder.setSourcePath(field.getBinding().getSourcePath().extendPath(
        new String[] { "chart" }));

    // Extends the chart path one step further, so the style is read from the chart node itself.
    Path path = field.getBinding().getSourcePath().extendPath(
        new String[] { "chart" }).extendPath(new String[] { "@style" });
    String styleFromXML = context.getDataAccessor().get(path);
    // Default to the pie chart view when no style is given.
    if (styleFromXML.length() == 0) {
      styleFromXML = "pie-chart-view";
    }
    fBuilder.setStyle(context.getStyle(styleFromXML));
    // Rendered under a subcontract of this contract.
    context.render(fBuilder.getComponent(), fragment, contract
        .createSubcontract());
  }
}
