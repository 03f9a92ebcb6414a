package norvora.widget.render.infrastructure;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders each event under the source path as one pane of a Dojo accordion.
 */
public class EventRenderer extends AbstractComponentRenderer {

  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    Field field = (Field) component;

    // Initialize Widget Script URIs
    initialize(fragment, context);

    // determine the number of activity items
    int numberOfActivities = context.getDataAccessor().count(
      field.getBinding().getSourcePath().extendPath("event"));

    // div to hold all activity details
    Element activityDetailsDiv = fragment.getOwnerDocument()
        .createElement("div");
    // Dojo reads the dojoType attributes. The matching modules are requested in initialize, which
    // runs before any markup is built.
    activityDetailsDiv.setAttribute("dojoType",
      "dijit.layout.AccordionContainer");
    // In Dojo's AccordionContainer, this is the length of the pane slide animation in
    // milliseconds.
    activityDetailsDiv.setAttribute("duration", "80");
    activityDetailsDiv.setAttribute("class",
      "month-activity-details");
    fragment.appendChild(activityDetailsDiv);

    // loop through number of activities
    for (int i = 1; i < numberOfActivities + 1; i++) {

      // Indices run from 1 to numberOfActivities inclusive. With no events, the container is still
      // emitted, empty.
      Path activitySourcePath = field.getBinding().getSourcePath().extendPath(
        "event[]").applyIndex(0, i, true);
      String title = context.getDataAccessor().get(
        activitySourcePath.extendPath("/title"));
      String details = context.getDataAccessor().get(
        activitySourcePath.extendPath("/details"));

      // create accordion pane and container div
      Element accordionPaneDiv = fragment.getOwnerDocument()
          .createElement("div");

      accordionPaneDiv
          .setAttribute("class", "month-activity-subject");
      accordionPaneDiv.setAttribute("dojoType",
        "dijit.layout.AccordionPane");
      
      // When bidi is on, the title is wrapped with embedding controls. The details are set as text
      // content, so any markup in them stays literal text.
      accordionPaneDiv.setAttribute("title",
          BidiUtils.isBidi()?BidiUtils.addEmbedingUCC(title):title);
      accordionPaneDiv.setTextContent(details);

      activityDetailsDiv.appendChild(accordionPaneDiv);
    }
  }

  /**
   * Method to include the JS Libraries required for this renderer plug in.
   * 
   * @param fragment the fragment being rendered into
   * @param context the renderer context
   */
  private void initialize(DocumentFragment fragment, RendererContext context) {
    String[] dojoLibraries = { "dijit.layout.AccordionContainer",
        "dijit.layout.AccordionPane" };
    // Include the Script URIs
    context.includeScriptsFor(dojoLibraries);

  }

}
