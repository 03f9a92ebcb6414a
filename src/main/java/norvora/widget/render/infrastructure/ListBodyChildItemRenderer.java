package norvora.widget.render.infrastructure;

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
import norvora.widget.render.CEF.Utils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a child row in a list body.
 */
public class ListBodyChildItemRenderer extends AbstractComponentRenderer {

  /**
   * Emits an indented child row: a div fixed at level 1, a spacer image, and the field nested
   * under /expandableEntry/data.
   */
  public void render(Component component, DocumentFragment listItemFragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    Field field = (Field) component;
    Path dataPath = field.getBinding().getSourcePath();

    // add extra css class passed to the List Body Child Item Renderer.
    String cssclass = context.getDataAccessor().get(
      field.getBinding().getSourcePath().extendPath(
        new String[] {"@cssclass"}));

    Element contentsDiv = listItemFragment.getOwnerDocument()
        .createElement("div");
    // The @cssclass value is appended after a space to the fixed toggle classes.
    contentsDiv.setAttribute("class",
      "list-toggle list-toggle-child has-level" + " " + cssclass);
    // Child rows are always level "1". Parent rows take their level from the data.
    contentsDiv.setAttribute("level", "1");
    listItemFragment.appendChild(contentsDiv);

    Element imgElement = listItemFragment.getOwnerDocument()
        .createElement("img");
    // Blank spacer padded 15px, placed where parent rows show the toggle arrow.
    imgElement.setAttribute("src", "../Images/blank.gif");
    imgElement.setAttribute("style", "padding-left:15px;");
    contentsDiv.appendChild(imgElement);

    // initialize the Field builder object
    initializeFieldBuilderObject(fBuilder);

    // read the style attribute for List Body Child Item Renderer Details
    Utils.readDomainStyle(context, fBuilder,
      dataPath.extendPath(new String[] {"/expandableEntry/data"}));

    // set the source path for the field builder object
    fBuilder.setSourcePath(dataPath.extendPath(new String[] {
        "/expandableEntry/data"}));

    // The nested field renders into its own fragment, which is then moved into contentsDiv.
    DocumentFragment fieldFragment = listItemFragment.getOwnerDocument()
        .createDocumentFragment();
    context.render(fBuilder.getComponent(), fieldFragment,
      contract.createSubcontract());

    contentsDiv.appendChild(fieldFragment);

  }

  // Method to Initialize the Field builder object.
  private void initializeFieldBuilderObject(FieldBuilder fBuilder) {
    // This reset must run before Utils.readDomainStyle, which receives this builder. Resetting
    // afterwards would null the domain and style just read.
    fBuilder.setDomain(null);
    fBuilder.setStyle(null);
    fBuilder.setSourcePath(new String[] {""});
    fBuilder.setTargetPath(new String[] {""});
  }
}
