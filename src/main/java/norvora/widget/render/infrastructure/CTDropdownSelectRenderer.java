package norvora.widget.render.infrastructure;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.select.AbstractSelectRenderer;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.CodeItem;
import norvora.util.dom.html2.HTMLUtils;

import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * User interface renderer that shows the options of a code table field as a
 * dropdown.
 *
 */
public class CTDropdownSelectRenderer extends AbstractSelectRenderer {

  /**
   * Renders a dropdown containing the options of the field.
   *
   * @param field
   *          The field to render.
   * @param documentFragment
   *          An empty document fragment into which the rendered field is
   *          inserted.
   * @param context
   *          Rendering context information.
   * @param contract
   *          Renderer contract for the current view.
   * @throws ClientException
   *           if one occurs.
   * @throws DataAccessException
   *           if an error occurs retrieving data from the document.
   * @throws PlugInException
   *           if an error occurs creating a plug-in.
   */
  @Override
  public void render(final Field field,
    final DocumentFragment documentFragment, final RendererContext context,
    final RendererContract contract) throws ClientException, DataAccessException,
    PlugInException {

    String value;
    Path optionsPath =
      field.getBinding().getOptionsPath()
      .extendPath("options/sequence/value[]");

    Path selectionsPath =
      field.getBinding().getOptionsPath()
      .extendPath("selections/sequence/value[]");

    List<Object> options = context.getDataAccessor().getRawList(
      optionsPath);

    List<String> selections = context.getDataAccessor().getList(
      selectionsPath);

    // Get the number of options.
    int numOptions = options.size();

    Path classPath =
      field.getBinding().getSourcePath().extendPath("@class");
    String cssClasses = context.getDataAccessor().get(classPath);

    Element tableContainerDiv =
      documentFragment.getOwnerDocument().createElement("div");
    tableContainerDiv.setAttribute("class", cssClasses);

    Element table =
      documentFragment.getOwnerDocument().createElement("table");
    Element tBody =
      documentFragment.getOwnerDocument().createElement("tbody");
    table.appendChild(tBody);

    // A single builder is shared. It is copied once from the field and rebound on each loop pass.
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    fBuilder.copy(field);

    String fieldID = field.getID();
    // The table carries the field ID as its filter-id.
    table.setAttribute("filter-id", fieldID);
    // The whole dropdown is one form item, so the target path has no option code appended.
    String targetPath = "choice/" + fieldID + "/selected-options/";
    // The form item is registered here, before the loop rebinds the builder's paths.
    String targetID = context.addFormItem((Field) fBuilder.getComponent(), fieldID, targetPath);

    Path maxColsPath =
      field.getBinding().getSourcePath().extendPath("@maxcols");
    String maxCols = context.getDataAccessor().get(maxColsPath);
    int numCols = 1; // a dropdown is one cell, whatever @maxcols says
    Path eachOptionPath = null;
    int pos = 0;
    Element tRow = null;

    // Start the row holding the dropdown
    if (pos % numCols == 0) {
      tRow = documentFragment.getOwnerDocument().createElement("tr");
      tBody.appendChild(tRow);
    }

    Element tCell = documentFragment.getOwnerDocument().createElement("td");
    Element select = documentFragment.getOwnerDocument().createElement("select");
    select.setAttribute("id", targetID);
    // A size of 1 shows the select as a dropdown rather than a list box.
    select.setAttribute("size", "1");
    select.setAttribute("name", targetID);
    select.setAttribute("class", "codetable");
    HTMLUtils.appendComment(select, "filler");

    Path sourcePath = null;
    // i is 1-based to match the data paths, so the options list is read at i - 1. Every option is
    // listed; @display is not checked here.
    for (int i = 1; i <= numOptions; i++) {

      eachOptionPath = optionsPath.applyIndex(0, i, true);
      sourcePath = field.getBinding().getSourcePath().applyIndex(0, i, true);

      fBuilder.setSourcePath(sourcePath);
      fBuilder.setOptionsPath(eachOptionPath);

      // Get the code table display and value.
      String label = context.getDataAccessor().get(eachOptionPath);
      // Each raw option must be a CodeItem. Its code is submitted as the option value.
      value = ((CodeItem) options.get(i - 1)).getCode();

      // Create the select option
      Element option =
        documentFragment.getOwnerDocument().createElement("option");
      option.setAttribute("value", value);
      option.setAttribute("title", label);
      // Verify if it should be pre-selected or not
      if (selections.contains(value)) {
        option.setAttribute("selected", "selected");
      }
      HTMLUtils.appendTextNode(option, label);

      // Append it to the select node
      select.appendChild(option);
    }
    tCell.appendChild(select);
    tRow.appendChild(tCell);
    pos = pos + 1;
    tableContainerDiv.appendChild(table);
    documentFragment.appendChild(tableContainerDiv);
  }
}
