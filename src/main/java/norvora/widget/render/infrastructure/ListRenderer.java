/*
 * Renders a field's list node by delegating to a component built on the field's list subpath. That
 * component is styled by the list's own @style attribute, or by list-body-layout when the
 * attribute is empty. The delegate is rendered into the same fragment with a subcontract of the
 * caller's contract.
 */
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

import org.w3c.dom.DocumentFragment;

/**
 * 呈现标签模型list
 *
 */
public class ListRenderer extends AbstractComponentRenderer {

  /**
   * Renders the list of the component with the list style, or "list-body-layout" if none is given.
   */
  public void render(Component component, DocumentFragment fragment, RendererContext rtm_context,
      RendererContract rtm_contract) throws ClientException, DataAccessException, PlugInException {
    //field构建器
    final FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    // The component must be a Field; any other type fails this cast with a ClassCastException.
    final Field field = (Field) component;

    //构建list的源数据路径
    fBuilder.setSourcePath(field.getBinding().getSourcePath().extendPath("list"));

    //构造目标路径
    this.setTargetPath(fBuilder, rtm_context, field, field.getBinding().getSourcePath().extendPath("list")); 
    
    //获取list style
    Path listStylePath = field.getBinding().getSourcePath().extendPath("list").extendPath("@style");
    String listStyle = rtm_context.getDataAccessor().get(listStylePath);

    // An empty style value falls back to the default layout name, so getStyle is never called with
    // an empty name.
    if (listStyle.length() == 0) {
      listStyle = "list-body-layout";
    }

    //设置列表样式
    fBuilder.setStyle(rtm_context.getStyle(listStyle));

    //渲染组件
    rtm_context.render(fBuilder.getComponent(), fragment,
        rtm_contract.createSubcontract());
  }
}
