package norvora.widget.render.infrastructure;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.edit.AbstractEditRenderer;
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
 * Renders a list-body of a value list
 */
public class ListEditRenderer extends AbstractEditRenderer {

  @Override
  public void render(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // set the source path to the list node in the view document
    fBuilder.setSourcePath(field.getBinding().getSourcePath().extendPath(
      new String[] {"list"}));

    // set target path
    fBuilder.setTargetPath(new String[] {field.getBinding().getTargetPath().extendPath(
      new String[] {"value"})
        .toString()});

    // build the style from the list style or use a default if none is provided
    Path listStylePath = field.getBinding().getSourcePath().extendPath(
      new String[] {"list"}).extendPath(
      new String[] {"@style"});

    String listStyle = context.getDataAccessor().get(listStylePath);

    if (listStyle.length() == 0) {
      listStyle = "list-body-layout";
    }

    // set the style for the list
    fBuilder.setStyle(context.getStyle(listStyle));

    // render the content
    context.render(fBuilder.getComponent(), fragment,
      contract.createSubcontract());

  }

  public String getName() {
    return "edit-renderer";
  }

}
