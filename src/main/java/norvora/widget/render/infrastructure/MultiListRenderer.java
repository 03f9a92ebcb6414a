/*
 * Renders a multi-list field by delegating the field's lists subpath to a component styled with
 * multi-list-body-layout. That component is rendered into the same fragment under a subcontract of
 * the caller's contract.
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
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

/**
 *         Provides the implementation for rendering multi-list widgets. 
 */
public class MultiListRenderer extends AbstractComponentRenderer {

  /**
   * Name of the style that the renderer context looks up for the delegated component.
   */
  private final String MULTI_LIST_BODY_LAYOUT = "multi-list-body-layout";

  /**
   * Subpath under the field's source binding that holds the lists; it is used for both the source
   * path and the target path.
   */
  private final String PATH_LISTS = "lists"; 

  /**
   * Renders the standard component fields.
   * 
   * @param component
   * @param fragment
   * @param rtm_context
   * @param rtm_contract
   * @throws ClientException
   * @throws DataAccessException
   * @throws PlugInException
   */
  public void render(Component component, DocumentFragment fragment, RendererContext rtm_context, RendererContract rtm_contract)
      throws ClientException, DataAccessException, PlugInException {
    //field构建器
    final FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    // The component must be a Field; any other type fails this cast.
    final Field field = (Field) component;

    //设置样式
    fBuilder.setStyle(rtm_context.getStyle(MULTI_LIST_BODY_LAYOUT));

    //设置源数据路径
    fBuilder.setSourcePath(field.getBinding().getSourcePath().extendPath(PATH_LISTS));
    //设置目标路径
    this.setTargetPath(fBuilder, rtm_context, field, field.getBinding().getSourcePath().extendPath(PATH_LISTS) );

    //渲染子标签
    rtm_context.render(fBuilder.getComponent(), fragment, rtm_contract.createSubcontract());
  }
}
