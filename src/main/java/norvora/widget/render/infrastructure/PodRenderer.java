/*
 * Renders a pod field by copying it with its domain cleared and the "pod-body-layout" style
 * applied, pointing the copy's source path at the child "pod" node, and rendering it into the same
 * fragment through a subcontract.
 */
package norvora.widget.render.infrastructure;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.view.AbstractViewRenderer;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

public class PodRenderer extends AbstractViewRenderer{

  public void render(Field field, DocumentFragment fragment,
      RendererContext context, RendererContract contract) throws ClientException,
      DataAccessException, PlugInException {
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder(); 
    fBuilder.copy(field);
    // Clearing the domain on the copy means the nested render is chosen by the layout style set
    // next, not by the original field's domain.
    fBuilder.setDomain(null);
    fBuilder.setStyle(context.getStyle("pod-body-layout"));
    fBuilder.setSourcePath(field.getBinding().getSourcePath().extendPath("pod"));
    // a pod on its own: in the first column, not locked, not lazily loaded
    fBuilder.setParameter("column", "1");
    fBuilder.setParameter("locked", "false");
    fBuilder.setParameter("lazyLoad", "false");
    context.render(fBuilder.getComponent(), fragment,
        contract.createSubcontract());
  }
  
}
