/*
 * Renders each list child of a field as its own list body, one after another, into the given
 * fragment. For each indexed list, it configures a shared FieldBuilder with the list-body-layout
 * style, the list path and a multi-list parameter. It then renders that component into a separate
 * fragment, gives the fragment's first element the class multi-list plus the field's @cssclass
 * value, and appends the fragment. With no lists it emits a placeholder div that holds a
 * non-breaking space.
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
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 *         Provides the implementation for rendering multiple list body widgets.
 */
public class MultiListBodyRenderer extends AbstractComponentRenderer {

  /**
   * Renders the component fields 
   * 
   * @param component  标签
   * @param fragment  标签片段
   * @param rtm_context
   * @param rtm_contract
   * @throws ClientException
   * @throws DataAccessException
   * @throws PlugInException
   */
  public void render(Component component, DocumentFragment fragment,
      RendererContext rtm_context, RendererContract rtm_contract) throws ClientException,
      DataAccessException, PlugInException {
    //field构建器
    final FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    final Field field = (Field) component;

    int numberOfLists = rtm_context.getDataAccessor().count(
        field.getBinding().getSourcePath().extendPath("list"));

    // The filler keeps the output from being empty when the count is zero. In that case the loop
    // below does not run.
    if (numberOfLists < 1) { //如果子标签为空
      Element filler = fragment.getOwnerDocument().createElement("div");  // create output element
      HTMLUtils.appendNbsp(filler); 
      fragment.appendChild(filler); 
    }

    //遍历List标签
    for (int i = 1; i <= numberOfLists; i++) {

      //获取源数据路径
      Path listSourcePath = field.getBinding().getSourcePath().extendPath("list[]").applyIndex(0, i, true);

      //设置样式
      fBuilder.setStyle(rtm_context.getStyle("list-body-layout"));

      //设置源数据路径
      fBuilder.setSourcePath(listSourcePath);

      //构造目标路径
      this.setTargetPath(fBuilder, rtm_context, field, listSourcePath);
      
      //创建子标签元素
      DocumentFragment listBodyFragment = fragment.getOwnerDocument().createDocumentFragment();
      //设置multi-list参数
      fBuilder.setParameter("multi-list", "true");
      
      //渲染子标签
      rtm_context.render(fBuilder.getComponent(), listBodyFragment, rtm_contract.createSubcontract());

      //读取css class 样式名称
      String cssclass = rtm_context.getDataAccessor().get(
          field.getBinding().getSourcePath().extendPath("@cssclass"));

      ((Element) listBodyFragment.getFirstChild()).setAttribute("class", "multi-list " + cssclass);

      // The class assignment above needs the rendered fragment's first child to be an Element.
      // Appending then moves all of the fragment's nodes into the output, in list order.
      fragment.appendChild(listBodyFragment);
    }

  }

  /**
   * "{@inheritDoc}"
   * @throws PlugInException 
   */
  @Override
  public boolean acceptData(Object data) throws PlugInException {
    // Accepts only Field instances, and only when the inherited check also passes. For any other
    // type, the && stops before super is called.
    return (data instanceof Field) && super.acceptData(data);
  }
}
