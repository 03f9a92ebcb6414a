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
 * A view renderer that delegates rendering to the registered binder render for
 * a field model component.
 */
public class WidgetViewRendererAdapter extends AbstractViewRenderer {

  @Override
  public void render(Field field, DocumentFragment parent,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    // Create a copy of the model component with modifications
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // When a style is defined we will use the container
    // component to determine the binder render
    String style = getProperty("style");
    if (style != null) {
      fBuilder.setStyle(context.getStyle(style));
    } else {
      // If no style is defined then use the domain
      // to determine the rendered widget
      fBuilder.setDomain(field.getDomain());
    }

    Path sourcePath = field.getBinding().getSourcePath();
    fBuilder.setSourcePath(sourcePath);

    // Render field into temporary document fragment
    DocumentFragment widgetFragment =
        parent.getOwnerDocument().createDocumentFragment();

    context.render(fBuilder.getComponent(), widgetFragment,
        contract.createSubcontract());

    parent.appendChild(widgetFragment);

  }
}
