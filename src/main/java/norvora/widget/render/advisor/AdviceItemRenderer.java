package norvora.widget.render.advisor;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;

/**
 *
 * This class displays the actual text enclosed in the item tag of the advice XML
 * message. If an element enclosed in the item contains a link element, it is
 * displayed as a link. For example, consider the following code in the advice
 * XML message:
 *
 * "<advice>
 *    <item>
 *          <linkItem>
 *           <link>
 *              <displayText>link</displayText>
 *           </link>
 *         </linkItem>
 *         <displayText>text enclosed in the item element</displayText>
 *    </item>"
 *
 * In the above example, there is a <linkItem> inside the <item> element
 * containing a <link>, so this renderer will display it as a link. The
 * <displayText> enclosed in the <item> element, "text enclosed in the item
 * element", is displayed as plain text.
 *
 */
public class AdviceItemRenderer extends AbstractComponentRenderer {

  public void render(final Component component, // component
      final DocumentFragment documentFragment, // document fragment
      final RendererContext context, // renderer context
      final RendererContract contract // renderer contract
  ) throws ClientException, DataAccessException, PlugInException

  {
    final FieldBuilder fBuilder =
        ComponentBuilderFactory.createFieldBuilder();
    final Field field = (Field) component;

    Path adviceItemPath = field.getBinding().getSourcePath();

    // if the source path passed in does not have complete path, complete it
    if (!adviceItemPath.toString().contains("/item")) {
      adviceItemPath = adviceItemPath.extendPath("/item");
    }

    final int itemElementsCount =
        context.getDataAccessor().count(
            adviceItemPath.extendPath(AdviceConst.kXPathWildCardFilter));

    for (int i = 1; i <= itemElementsCount; i++) {

      Path itemPath =
          adviceItemPath.extendPath(AdviceConst.kXPathWildCardFilter);
      itemPath = itemPath.applyIndex(0, i, true);

      final boolean isLink =
          context.getDataAccessor().count(
              itemPath.extendPath(AdviceConst.kLinkFilter)) != 0;

      if (isLink) {
        fBuilder.setSourcePath(itemPath);
        fBuilder.setStyle(context.getStyle(AdviceConst.kLink));
        final DocumentFragment aFieldFragment =
            documentFragment.getOwnerDocument().createDocumentFragment();
        context.render(fBuilder.getComponent(), aFieldFragment,
            contract.createSubcontract());
        documentFragment.appendChild(aFieldFragment);
      } else {
        final String itemTextValue = context.getDataAccessor().get(itemPath);

        HTMLUtils.appendTextNode(documentFragment, itemTextValue);

      }

    }

  }

}
