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
 * Renders a border layout.  Each configured component is rendered into
 * a div whose class is its constraint.
 */
public class BorderLayoutRenderer
  extends
  AbstractComponentRenderer {
   
  public void render(Component component, DocumentFragment documentFragment,
    RendererContext context, RendererContract contract)
    throws
      ClientException,
      DataAccessException,
      PlugInException {
  
    // Create utilty objects to enable rendering of the component
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
 
    Field field = (Field) component;
    
    // Create the layout div
    Element layoutDiv = documentFragment.getOwnerDocument().createElement(
        "div");
    layoutDiv.setAttribute("id", "border-layout");
    
    int numberOfComponents = context.getDataAccessor().count(
        field.getBinding().getSourcePath().extendPath("layout/component"));
    
    for (int i = 1; i <= numberOfComponents; i++) {     
      
      Path componentSourcePath = field.getBinding().getSourcePath().extendPath("layout/component[]").applyIndex(0, i, true);      
      Path componentDataPath = componentSourcePath.extendPath("data");
      String  constraintSTR = context.getDataAccessor().get(componentSourcePath.extendPath("@constraint"));
      char constraint;

      // components with an empty constraint, or one not starting with one of
      // {n, c, w, e}, are skipped
      if (constraintSTR.length() != 0){
          constraint = '\u0000';
          try{constraint = constraintSTR.charAt(0);} catch(Exception e){}
          if (constraint == 'n' || constraint == 'c' || constraint == 'w' || constraint == 'e'){
              fBuilder.copy(field);
              Utils.readDomainStyle(context, fBuilder, componentDataPath);
              fBuilder.setSourcePath(componentDataPath);
              setTargetPath(fBuilder, context, field, componentDataPath);
              Element div = documentFragment.getOwnerDocument().createElement("div");
              div.setAttribute("class", constraintSTR);
              DocumentFragment docFragment = documentFragment.getOwnerDocument().createDocumentFragment();
              context.render(fBuilder.getComponent(), docFragment,
                contract.createSubcontract());
              div.appendChild(docFragment);
              layoutDiv.appendChild(div);
          }
      }
    }
    
    documentFragment.appendChild(layoutDiv);
  }
}
