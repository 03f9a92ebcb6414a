/*
 * Builds an HTML table of checkboxes for a code-table field and appends it to the given fragment.
 * The first loop reads option codes and labels through the data accessor, skips options whose
 * @display reads "false", and collects the rest as CTObject records. The second loop registers
 * each kept option as its own form item, using a copied field whose source and options paths point
 * at that option's index. It then builds the checkbox markup and places it into rows of @maxcols
 * cells.
 */
package norvora.widget.render.infrastructure;

import norvora.util.client.BidiUtils;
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

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * CTCheckboxSelectRenderer renders the options of a code table field as
 * multiple checkboxes laid out in a table.
 */


public class CTCheckboxSelectRenderer extends AbstractSelectRenderer {

  /**
   * Renders one checkbox for each displayed option of the field.
   *
   * @see norvora.util.client.domain.render.select.AbstractSelectRenderer#render(norvora.util.client.model.Field, org.w3c.dom.DocumentFragment, norvora.util.client.view.RendererContext, norvora.util.client.view.RendererContract)
   */
  @Override
  public void render(final Field field, final DocumentFragment documentFragment,
    final RendererContext context, final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // Both paths hang off the binding's options path; the empty [] index is filled in per option
    // later by applyIndex.
    Path optionsPath =
        field.getBinding().getOptionsPath()
            .extendPath("options/sequence/value[]");

    Path selectionsPath =
        field.getBinding().getOptionsPath()
            .extendPath("selections/sequence/value[]");

    // The raw list keeps the CodeItem objects so their codes can be read; selections come back as
    // strings that are compared against those codes.
    List<Object> options = context.getDataAccessor().getRawList(optionsPath);

    List<String> selections = context.getDataAccessor().getList(selectionsPath);

    Path eachOptionPath = null;
    Path sourcePath = null;
    Path optionPath;
    Path displayPath;
    ArrayList<CTObject> displayedItemsList = new ArrayList<CTObject>();
    // The loop is zero-based over the list, but paths use i + 1, so list entry 0 maps to path
    // index 1.
    for (int i = 0; i < options.size(); i++) {

      // Apply the index to generate the path to access an option. Then extend it again to generate the @display path.
      optionPath = optionsPath.applyIndex(0, i + 1, true);
      displayPath = optionPath.extendPath("@display");

      String displayResult = context.getDataAccessor().get(displayPath);
      // Only the exact string "false" hides an option; any other value, including an empty one,
      // keeps it, and a null result would throw here.
      if (!displayResult.equals("false")) {
        CTObject ctObject = new CTObject();
        ctObject.value = ((CodeItem) options.get(i)).getCode();
        // The index keeps the option's original 1-based position, not its position among shown
        // items, so paths built later still reach the right option: if option 2 is hidden, the
        // third option keeps index 3.
        ctObject.index = i + 1;
        // If the label cannot be read, the option is left out of the rendered list and the error
        // is only printed.
        try {
          ctObject.label = context.getDataAccessor().get(optionPath);
          displayedItemsList.add(ctObject);
        } catch (DataAccessException e) {
          e.printStackTrace();
        }
      }
    }

    Path maxColsPath = field.getBinding().getSourcePath().extendPath("@maxcols");
    String maxCols = context.getDataAccessor().get(maxColsPath);

    Path classPath = field.getBinding().getSourcePath().extendPath("@class");
    String cssClasses = context.getDataAccessor().get(classPath);

    Element tableContainerDiv =
      documentFragment.getOwnerDocument().createElement("div");
    tableContainerDiv.setAttribute("class", cssClasses);

    Element table =
      documentFragment.getOwnerDocument().createElement("table");
    Element tBody =
      documentFragment.getOwnerDocument().createElement("tbody");
    table.appendChild(tBody);
    tableContainerDiv.appendChild(table);

    String fieldID = field.getID();
    // @maxcols must parse as an integer; a non-number throws NumberFormatException, and zero would
    // make the width division below throw ArithmeticException.
    int numCols = Integer.parseInt(maxCols);
    int pos = 0;
    Element tRow = null;
    for(CTObject ctobject : displayedItemsList){
      String targetPath;
      String targetID;
      eachOptionPath = optionsPath.applyIndex(0, ctobject.index, true);
      sourcePath = field.getBinding().getSourcePath().applyIndex(0, ctobject.index, true);

      // A fresh builder per option gives each form item its own source and options paths, while
      // everything else is copied from the original field.
      FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
      fBuilder.copy(field);

      fBuilder.setSourcePath(sourcePath);
      fBuilder.setOptionsPath(eachOptionPath);

      // The target ends with the option code, so each checkbox binds to its own selected-options
      // entry; two options with the same code would share one target.
      targetPath = "choice/" + fieldID + "/selected-options/" + ctobject.value;
      // The returned id becomes the input's id and name and the target of both labels' for
      // attributes.
      targetID = context.addFormItem((Field) fBuilder.getComponent(), ctobject.label, targetPath);

      // Set the common class for the checkbox container.
      Element checkBoxContainer =
          documentFragment.getOwnerDocument().createElement("span");
      // The container id is built from the option code alone, not the field id.
      String cbcID = "cbc_" + ctobject.value;
      checkBoxContainer.setAttribute("id", cbcID);
      checkBoxContainer.setAttribute("class", "checkbox-container");
      checkBoxContainer.setAttribute("name", cbcID);

      // Checkbox
      Element checkboxControl =
          documentFragment.getOwnerDocument().createElement("input");
      checkboxControl.setAttribute("id", targetID);
      checkboxControl.setAttribute("class", "checkbox-control norvora-checkbox");
      checkboxControl.setAttribute("title",   BidiUtils.isBidi() ? BidiUtils.addEmbedingUCC(ctobject.label) : ctobject.label);
      checkboxControl.setAttribute("type", "checkbox");
      checkboxControl.setAttribute("name", targetID);
      checkboxControl.setAttribute("value", ctobject.value);

      // The box is pre-checked when its code appears among the current selections.
      if (selections.contains(ctobject.value)) {
        checkboxControl.setAttribute("checked", "checked");
      }

      HTMLUtils.appendComment(checkboxControl, "filler");

      // Set the common class for the divs for checkbox
      Element checkboxLabel =
          documentFragment.getOwnerDocument().createElement("div");
      checkboxLabel.setAttribute("id", targetID + "_checkBoxLabel");
      checkboxLabel.setAttribute("class", "checkbox-label");

      Node labelText =
          documentFragment
              .getOwnerDocument().createTextNode((BidiUtils.isBidi() ? BidiUtils.addEmbedingUCC(ctobject.label) : ctobject.label));
      checkboxLabel.appendChild(labelText);

      // Checkbox drawer
      Element checkboxDrawer =
          documentFragment.getOwnerDocument().createElement("label");
      // Both labels point at the input through for, so clicking either toggles it; aria-hidden
      // keeps them out of the accessibility tree, and the non-breaking space gives them content.
      checkboxDrawer.setAttribute("for", targetID);
      checkboxDrawer.setAttribute("aria-hidden", "true");
      checkboxDrawer.setTextContent("\u00a0"); //Non Breaking Space

      // Checkbox touchable area
      Element checkboxTouchableArea =
          documentFragment.getOwnerDocument().createElement("label");
      checkboxTouchableArea.setAttribute("for", targetID);
      checkboxTouchableArea.setAttribute("aria-hidden", "true");
      checkboxTouchableArea.setAttribute("class", "checkbox-touchable-area");
      // This reuses the input's title, so it already carries the bidi adjustment.
      checkboxTouchableArea.setAttribute("title", checkboxControl.getAttribute("title"));
      checkboxTouchableArea.setTextContent("\u00a0"); //Non Breaking Space

      checkBoxContainer.appendChild(checkboxControl);
      checkBoxContainer.appendChild(checkboxDrawer);
      checkBoxContainer.appendChild(checkboxTouchableArea);
      checkBoxContainer.appendChild(checkboxLabel);

      // Split the width between the columns; the first cell of a row takes the remainder
      int cellWidth = 100 / numCols;
      // For example, with numCols 3 each cell gets 33% with 1 left over, so the first cell of a
      // row gets 34% and the row adds up to 100.
      int leftOver = 100 % numCols;

      // pos counts only displayed items, so a row breaks every numCols shown checkboxes; pos
      // starts at 0, so tRow is set before the first cell is appended.
      if (pos % numCols == 0) {
        tRow = documentFragment.getOwnerDocument().createElement("tr");
        tBody.appendChild(tRow);
        cellWidth = cellWidth + leftOver;
      }

      Element tCell = documentFragment.getOwnerDocument().createElement("td");

      // Set the width as a % value
      tCell.setAttribute("width", cellWidth + "%");
      tCell.appendChild(checkBoxContainer);
      tRow.appendChild(tCell);

      pos++;

    }

    // With no displayed options, the div still holds a table with an empty body.
    documentFragment.appendChild(tableContainerDiv);
    
  }
  
  /**
   * One record per displayed option; value and label start as empty strings, and index stays 0
   * until it is set.
   */
  private class CTObject{
    String value;
    String label;
    int index;
    private CTObject(){
      value = new String();
      label = new String();
    }
  }

}
