package norvora.widget.render.infrastructure;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a menu item in a drop down button control.
 */
public class ListActionsRenderer extends AbstractComponentRenderer {

  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    Field field = (Field) component;
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // set up for .. in loop to iterate through sub-nodes
    // using 1 based index
    // Get number of sub nodes
    int numberOfLinks = context.getDataAccessor().count(
      field.getBinding().getSourcePath().extendPath(new String[] {"links"}));

    Element outerDivElement = null;
    Element dojoDivElement = null;
    Element divElement = null;
    // Initialize Widget Script
    initialize(context);

    // ensure that if no links are passed, we do not generate
    // any HTML
    if (numberOfLinks > 0) {

      // Create the parent divs
      outerDivElement = fragment.getOwnerDocument().createElement(
        "div");
      outerDivElement
          .setAttribute("class", "custom-list-row-menu");

      dojoDivElement = fragment.getOwnerDocument().createElement(
        "div");
      dojoDivElement.setAttribute("dojoType",
        "dijit.form.DropDownButton");

      Element spanElement = fragment.getOwnerDocument().createElement(
        "span");

      try {

        String firstColumnText = contract.require("firstColumn");

        Element labelSpan = fragment.getOwnerDocument().createElement(
          "span");
        labelSpan.setAttribute("style", "display: none;");
        labelSpan.setTextContent(firstColumnText);
        spanElement.appendChild(labelSpan);

      } catch (ClientException e) {
        HTMLUtils.appendComment(spanElement, "filler");
      }
      dojoDivElement.appendChild(spanElement);

      divElement = fragment.getOwnerDocument()
          .createElement("div");
      divElement.setAttribute("dojoType",
        "dijit.Menu");

      // Set New Attribute class for the dojoType Menu.
      divElement.setAttribute("class", "expand-list-control");

    }

    // loop will iterate according to the number from above
    for (int i = 1; i <= numberOfLinks; i++) {

      Element menuItemDivElement = fragment.getOwnerDocument()
          .createElement("div");

      // Create a new attribute dojoType=MenuItem and set it to the element.
      menuItemDivElement.setAttribute("dojoType",
        "dijit.MenuItem");

      // set style attributes and determine source path - points to the
      // individual link node which in turn is the parent for all the
      // sub nodes rendered below.
      fBuilder.setStyle(context.getStyle("link"));
      fBuilder.setSourcePath(field.getBinding().getSourcePath().extendPath(
        new String[] {"links[]"}).applyIndex(0, i, true));

      setTargetPath(fBuilder, context, field,
        field.getBinding().getSourcePath().applyIndex(0, i, true));

      // render the link composite
      // Note: At this point, the link is not added to the fragment.
      DocumentFragment fieldFragment = fragment.getOwnerDocument()
          .createDocumentFragment();
      context.render(fBuilder.getComponent(), fieldFragment,
        contract.createSubcontract());

      // Take the first child of this link composite (which has the anchor)
      // and set the click of this anchor and its text on the menu item div
      // element.
      Element linkElem = (Element) fieldFragment.getFirstChild();
      menuItemDivElement.setAttribute("onClick",
        linkElem.getAttribute("onClick"));
      if (BidiUtils.isBidi()) {
        BidiUtils.appendSpanNode(menuItemDivElement,
          linkElem.getTextContent());
      } else {
        HTMLUtils.appendText(menuItemDivElement, linkElem.getTextContent());
      }
      divElement.appendChild(menuItemDivElement);
    }

    // At the end it means we have data to create the element, then
    // append Dropdownbutton to OuterElement and the outerElement
    // to the fragment and it will be appended to the document
    // root.
    if (null != dojoDivElement) {
      dojoDivElement.appendChild(divElement);

      outerDivElement.appendChild(dojoDivElement);
      fragment.appendChild(outerDivElement);
    }
  }

  /**
   * Method to include the JS Libraries required for this renderer plug in.
   * 
   * @param context the renderer context
   */
  private void initialize(RendererContext context) {
    String[] dojoLibraries = { "dijit.form.DropDownButton", "dijit.Menu",
        "dijit.MenuItem", "dijit.form.Button" };
    // Include the Script URIs
    context.includeScriptsFor(dojoLibraries);

  }
}
