package norvora.widget.render.infrastructure;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.view.AbstractViewRenderer;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

/**
 * Renderer that renders the HostWidget
 */
public class HostRenderer extends AbstractViewRenderer {

  @Override
  public void render(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // create the widget source path and style path
    Path widgetPath = field.getBinding().getSourcePath().extendPath(
      new String[] {"host/data"});
    Path widgetStylePath = widgetPath.extendPath(new String[] {"@style"});

    // set the source path
    fBuilder.setSourcePath(widgetPath);

    // Get style from widget source path
    String widgetStyle = context.getDataAccessor().get(widgetStylePath);
    // Set the style to field builder
    fBuilder.setStyle(context.getStyle(widgetStyle));

    // Inscribe the rendered content into the DOM
    context.render(fBuilder.getComponent(), fragment,
      contract.createSubcontract());
  }
}
