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
 * Renders a dijit BorderContainer div with one ContentPane div per borderContainer/entry. Each
 * pane holds the content rendered from that entry's data path.
 */
public class BorderContainerRenderer
  extends
  AbstractComponentRenderer {
 
  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws
      ClientException,
      DataAccessException,
      PlugInException {

    // This includes the required script libraries for this component.
    initialize(fragment, context, null);

    // The component must be a Field; any other type fails this cast.
    Field field = (Field) component;
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    
    // get the configuration settings from the ui model xml
    String id = context.getDataAccessor().get(field.getBinding()
      .getSourcePath().extendPath("borderContainer/@id"));
    
    String cssclass = context.getDataAccessor().get(field.getBinding()
      .getSourcePath().extendPath("borderContainer/@cssclass"));

    String design = context.getDataAccessor().get(field.getBinding()
      .getSourcePath().extendPath("borderContainer/@design"));

    String gutters = context.getDataAccessor().get(field.getBinding()
      .getSourcePath().extendPath("borderContainer/@gutters"));

    String liveSplitters = context.getDataAccessor().get(field.getBinding()
      .getSourcePath().extendPath("borderContainer/@liveSplitters"));
  
    // create the border container and set it up with configuration settings
    Element boderPanel = fragment.getOwnerDocument().createElement("div");
    boderPanel.setAttribute("dojoType", "dijit.layout.BorderContainer");
    
    // The id and class attributes are written only when non-empty, and these length calls rely on
    // get returning a non-null string. Design, gutters and liveSplitters are always written, even
    // when empty.
    if(id.length() > 0){
      boderPanel.setAttribute("id", id);
    }
    
    if(cssclass.length() > 0){
      boderPanel.setAttribute("class", cssclass);
    }
    
    boderPanel.setAttribute("design", design);
    boderPanel.setAttribute("gutters", gutters);
    boderPanel.setAttribute("liveSplitters", liveSplitters);
    
    // append it on the fragment
    fragment.appendChild(boderPanel);

    // now process the configurable entry elements that represent ContentPanes
    int numberPanels =
      context.getDataAccessor().count(field.getBinding().getSourcePath().extendPath("borderContainer/entry"));


    // Entries are addressed from 1 to the count. With no entries, the container div stays empty.
    for (int i = 1; i <= numberPanels; i++) {
      
      // Path to the entry
      Path panelPath =
        field.getBinding().getSourcePath().extendPath("borderContainer/entry[]").applyIndex(0, i, true);
 
      // get the settings for the content pane
      String panelCssStyle = context.getDataAccessor().get(panelPath.extendPath("@cssclass"));
      String region = context.getDataAccessor().get(panelPath.extendPath("@region"));
      String splitter = context.getDataAccessor().get(panelPath.extendPath("@splitter"));

      // create the panel
      Element panelDiv = fragment.getOwnerDocument().createElement("div");
      panelDiv.setAttribute("dojoType", "dijit.layout.ContentPane");
      // Pane attributes are written even when their values are empty.
      panelDiv.setAttribute("class", panelCssStyle);
      panelDiv.setAttribute("region", region);
      panelDiv.setAttribute("splitter", splitter);

      // point the field builder at the content for this pane
      fBuilder.setSourcePath(panelPath.extendPath("data"));
      
      // figure out the data path to the element this panel represents
      Path panelDataPath = panelPath.extendPath("data");
         
      // ReadControl and table column styles
      Utils.readDomainStyle(context, fBuilder, panelDataPath);

      // render into a document fragment and stick into the div
      DocumentFragment fieldFragment =
      fragment.getOwnerDocument().createDocumentFragment();
      // The one builder is reused for every pane, so its source path must be reset before
      // getComponent. Each pane renders under its own subcontract into a fresh fragment.
      context.render(fBuilder.getComponent(), fieldFragment,
        contract.createSubcontract());
      panelDiv.appendChild(fieldFragment);

      // append the content panel div to the boderPanel
      boderPanel.appendChild(panelDiv);
      
    }
  }

  /**
   * include the required script libraries for this component
   * 
   * @param fragment
   *          document fragment that needs to be appended to the page
   * @param context
   *          context about renderer and page
   * @param page
   *          not used
   */
  private void initialize(DocumentFragment fragment, RendererContext context,
    Element page) {
    String[] dojoLibraries = {
        "dijit.layout.BorderContainer"
        };
    context.includeScriptsFor(dojoLibraries);
  }
  
}
