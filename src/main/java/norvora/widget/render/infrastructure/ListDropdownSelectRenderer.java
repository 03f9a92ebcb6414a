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
import norvora.util.dom.html2.HTMLUtils;

import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a single choice control to a select item.
 */
public class ListDropdownSelectRenderer extends AbstractSelectRenderer {

  /**
   * Renders the choice as a one-row table holding a single-line select. Options whose value
   * appears in the selections list are preselected.
   */
  @Override
  public void render(Field field, DocumentFragment documentFragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // get the selected values for the select
    String targetID;
    // Selections are read under the options path, not the source path.
    Path selectionsPath = field.getBinding().getOptionsPath().extendPath(
      new String[] {"selections/sequence/value[]"});
    List<String> selections = context.getDataAccessor().getList(
      selectionsPath);

    // obtain the css classes to be applied
    String cssClasses = context.getDataAccessor().get(
      field.getBinding().getSourcePath().extendPath(
        new String[] {"@class"}));
    Element tableContainerDiv = documentFragment.getOwnerDocument()
        .createElement("div");
    // The @class value from the source path styles the outer div only.
    tableContainerDiv.setAttribute("class", cssClasses);
    Element table = documentFragment.getOwnerDocument().createElement(
      "table");

    Element tBody = documentFragment.getOwnerDocument().createElement(
      "tbody");
    table.appendChild(tBody);
    // set up new field builder for target form
    // item
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    // copy the field
    fBuilder.copy(field);
    // id should be from original component
    String fieldID = field.getID();
    // filter-id carries the original field ID, not the form item ID.
    table.setAttribute("filter-id", fieldID);
    // For example, field ID "status" gives "choice/status/selected-options/".
    String targetPath = "choice/" + fieldID + "/selected-options/";
    // add form item to context and set it to field in new
    // builder object
    targetID = context.addFormItem((Field) fBuilder.getComponent(),
      fieldID, targetPath);

    // begin creating a row
    Element tRow = documentFragment.getOwnerDocument().createElement(
      "tr");
    Element tCell = documentFragment.getOwnerDocument().createElement(
      "td");

    // create select item
    Element select = documentFragment.getOwnerDocument().createElement(
      "select");
    // The id and the name are both the ID returned by addFormItem, so the submitted value maps
    // back to that form item.
    select.setAttribute("id", targetID);
    // Size 1 without a multiple attribute gives a one-line dropdown with one selected value. If
    // several options carry "selected", HTML keeps the last one.
    select.setAttribute("size", "1");
    select.setAttribute("name", targetID);
    // set select class
    select.setAttribute("class", "listdropdown");
    // filler to avoid stylesheet collapse
    HTMLUtils.appendComment(select, "filler");

    // determine number of options
    int numberOfOptions = context.getDataAccessor().count(
      field.getBinding().getOptionsPath().extendPath(
        new String[] {"options/sequence/value"}));

    // create the options
    for (int i = 1; i <= numberOfOptions; i++) {

      // create path
      Path valuePath = field.getBinding().getOptionsPath().extendPath(
        new String[] {"options/sequence/value[]"}).applyIndex(
        0, i, true);
      // get value and title
      String value = context.getDataAccessor().get(valuePath);
      // The title serves both as the option's tooltip and as its visible text.
      String title = context.getDataAccessor().get(
        valuePath.extendPath(new String[] {"@title"}));

      // create the option
      Element option = documentFragment.getOwnerDocument()
          .createElement("option");
      option.setAttribute("value", value);
      option.setAttribute("title", title);
      // set selected attribute (check the value of the option against the
      // selections list)
      if (selections.contains(value)) {
        option.setAttribute("selected", "selected");
      }

      // add the title
      HTMLUtils.appendTextNode(option, title);
      select.appendChild(option);

    }

    // closing elements
    tCell.appendChild(select);
    tRow.appendChild(tCell);
    tBody.appendChild(tRow);

    // finish with the table
    tableContainerDiv.appendChild(table);
    documentFragment.appendChild(tableContainerDiv);

  }

}
