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
 * User interface renderer that shows the options of a code table field as
 * radio buttons.
 *
 */

public class CTRadiobuttonSelectRenderer extends AbstractSelectRenderer {

  /**
   * Renders one radio button for each option of the field.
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

    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    fBuilder.copy(field);

    String fieldID = field.getID();
    table.setAttribute("filter-id", fieldID);
    String targetPath = "choice/" + fieldID + "/selected-options/";
    // One form item covers the whole group. Every radio uses targetID as its name, so the browser
    // allows only one of them to be chosen.
    String targetID = context.addFormItem((Field) fBuilder.getComponent(), fieldID, targetPath);

    Path maxColsPath =
      field.getBinding().getSourcePath().extendPath("@maxcols");
    String maxCols = context.getDataAccessor().get(maxColsPath);
    // @maxcols must hold a positive integer. A non-number throws NumberFormatException here, and
    // zero makes the modulo below throw ArithmeticException.
    int numCols = Integer.parseInt(maxCols);
    Path eachOptionPath = null;
    Path sourcePath = null;
    int pos = 0;
    Element tRow = null;
    // i is 1-based to match the data paths, so the options list is read at i - 1. Every option is
    // shown; @display is not checked here.
    for (int i = 1; i <= numOptions; i++) {

      eachOptionPath = optionsPath.applyIndex(0, i, true);
      sourcePath = field.getBinding().getSourcePath().applyIndex(0, i, true);

      fBuilder.setSourcePath(sourcePath);
      fBuilder.setOptionsPath(eachOptionPath);

      // Get the code table display and value.
      String label = context.getDataAccessor().get(eachOptionPath);
      // Each raw option must be a CodeItem. Its code is submitted as the radio value.
      value = ((CodeItem) options.get(i - 1)).getCode();

      // Start a new row after every numCols options
      if (pos % numCols == 0) {
        tRow = documentFragment.getOwnerDocument().createElement("tr");
        tBody.appendChild(tRow);
      }

      Element tCell =
        documentFragment.getOwnerDocument().createElement("td");

      Element input =
        documentFragment.getOwnerDocument().createElement("input");
      if (selections.contains(value)) {
        // In HTML the presence of the checked attribute checks the radio, whatever its value.
        input.setAttribute("checked", "true");
      }
      // Each radio needs a unique id for its labels, e.g. targetID "t5" and i 2 give "t52".
      String id = targetID + i;
      input.setAttribute("title", label);
      input.setAttribute("id", id);
      input.setAttribute("type", "radio");
      input.setAttribute("name", targetID);
      input.setAttribute("class", "radiobutton-control norvora-checkbox");

      input.setAttribute("value", value);
      HTMLUtils.appendComment(input, "filler");

      Element labelDiv =
        documentFragment.getOwnerDocument().createElement("div");
      labelDiv.setAttribute("class", "radiobutton-label");
      HTMLUtils.appendTextNode(labelDiv, label);

      Element checkboxDrawer =
          documentFragment.getOwnerDocument().createElement("label");
      // Clicking this label selects this radio through "for". It is hidden from assistive
      // technology because the input's title carries the label.
      checkboxDrawer.setAttribute("for", id);
      checkboxDrawer.setAttribute("aria-hidden", "true");
      checkboxDrawer.setTextContent("\u00a0"); //Non Breaking Space
      
      // Checkbox touchable area
      Element checkboxTouchableArea =
          documentFragment.getOwnerDocument().createElement("label");
      checkboxTouchableArea.setAttribute("for", id);
      checkboxTouchableArea.setAttribute("aria-hidden", "true");
      checkboxTouchableArea.setAttribute("class", "checkbox-touchable-area");
      checkboxTouchableArea.setAttribute("title", label);
      checkboxTouchableArea.setTextContent("\u00a0"); //Non Breaking Space

      // The cell's children keep the same order as in the checkbox renderer: input, drawer,
      // touchable area, then label text. Cells here get no width attribute.
      tCell.appendChild(input);
      tCell.appendChild(checkboxDrawer);
      tCell.appendChild(checkboxTouchableArea);
      tCell.appendChild(labelDiv);
      tRow.appendChild(tCell);

      pos = pos + 1;
    }
    tableContainerDiv.appendChild(table);
    documentFragment.appendChild(tableContainerDiv);
  }
}
