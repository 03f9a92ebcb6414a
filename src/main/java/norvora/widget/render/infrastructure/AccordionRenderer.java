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
 * Renders a dojo accordion container, dijit.layout.AccordionContainer, with
 * multiple panes specified.
 */
public class AccordionRenderer
  extends
  AbstractComponentRenderer {

 /**
  * Renders the accordion container with one pane per configured item.
  **/ 
  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws
      ClientException,
      DataAccessException,
      PlugInException {   
 
    Field field = (Field) component;
    initialize(fragment, context);
       
    // Get the path containing the control information, this is just the source
    // path of the provider field
    Path panelPath =
      field.getBinding().getSourcePath().extendPath("accordion");
    
    // how many containers do we have
    int numberOfItems =
      context.getDataAccessor().count(panelPath.extendPath("item"));
    
    String duration = context.getDataAccessor().get(panelPath.extendPath("@duration"));
    String cssClass = context.getDataAccessor().get(panelPath.extendPath("@cssclass"));
    
    // Create the activity panel div
    Element activityDetailsDiv = fragment.getOwnerDocument().createElement(
        "div");
    activityDetailsDiv.setAttribute("dojoType",
        "dijit.layout.AccordionContainer");
    
    activityDetailsDiv.setAttribute("duration",duration);

    // add the css class name to this div, only if it has been configured in the ui model
    if (cssClass.length() > 0) {
      activityDetailsDiv.setAttribute("class", cssClass);
    }
    
    fragment.appendChild(activityDetailsDiv);     
    
    // Iterate through each item
    for ( int i = 1 ; i < numberOfItems + 1; i++){
      
      // item source path, searching using i starting at 1 (not 0)
      Path itemSourcePath = panelPath.extendPath("item[]").applyIndex(0, i, true);     
      
      String title = context.getDataAccessor().get(itemSourcePath.extendPath("/title"));
      String details = context.getDataAccessor().get(itemSourcePath.extendPath("/details"));
      String detailsCssClass = context.getDataAccessor().get(itemSourcePath.extendPath("/details/@cssclass"));
 
      Element accordionPaneDiv = fragment.getOwnerDocument().createElement(
          "div");
      
      if(detailsCssClass.length() > 0){
        accordionPaneDiv.setAttribute("class", detailsCssClass);
      }
      
      accordionPaneDiv.setAttribute("dojoType", "dijit.layout.AccordionPane");
      accordionPaneDiv.setAttribute("title", title);
      accordionPaneDiv.setTextContent(BidiUtils.isBidi() ? BidiUtils.addEmbedingUCC(details):details);
      activityDetailsDiv.appendChild(accordionPaneDiv);      
    }
  }

  private void initialize(DocumentFragment fragment, RendererContext context) {
    String[] dojoLibraries = {
        "dijit.layout.AccordionContainer",
        "dijit.layout.AccordionPane"};
    context.includeScriptsFor(dojoLibraries);
  }
}
