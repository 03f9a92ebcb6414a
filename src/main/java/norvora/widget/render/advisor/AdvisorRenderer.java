package norvora.widget.render.advisor;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.view.AbstractViewRenderer;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.JavaScriptEscaper;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * This class process the advice XML message sent by the control and displays
 * each item in the advice XML message
 *
 */
public class AdvisorRenderer extends AbstractViewRenderer {

  /**
   * {@inheritDoc}
   */
  @Override
  public void render(final Field field, // field
      final DocumentFragment documentFragment, // document fragment
      final RendererContext context, // renderer context
      final RendererContract contract) // renderer contract
  throws ClientException, DataAccessException, PlugInException {

    final String excludedAdviceItemTypes =
        JavaScriptEscaper.escapeText(
          getProperty(AdviceConst.kExcludedadviceitemtypes), true);

    final Path textPath =
        ClientPaths.GENERAL_RESOURCES_PATH.extendPath(getProperty
            (AdviceConst.kTextResource));

    String altTextForLoadingIcon = "";
    try {
      altTextForLoadingIcon =
          JavaScriptEscaper
              .escapeText(
                  context.getDataAccessor().get(
                    textPath.extendPath(AdviceConst.
                      kLoadingAltTextResourceKey))
                    , true
              );
    } catch (final DataAccessException dae) {
      // don't do anything if the alt text is not found.
    }

    context.includeScriptURIs(AdviceConst.kTypeJavaScript,
        new String[] { AdviceConst.kRefreshJSFile });

    final String excludedAdviceItemsString = AdviceConst.kSetExcludedAdviceItemTypes
      + excludedAdviceItemTypes + AdviceConst.kJSFunctionCloseBracket;

    final String altTextforAdviceIcon = AdviceConst.kSetAltTextForLoadingIcon
      + altTextForLoadingIcon + AdviceConst.kJSFunctionCloseBracket;

    // set the ids of the adviceitems that should not be displayed
    context.includeScripts(AdviceConst.kTypeJavaScript,
        new String[] { excludedAdviceItemsString });

    context.includeScripts(AdviceConst.kTypeJavaScript,
        new String[] { altTextforAdviceIcon });

    context.includeScripts(AdviceConst.kTypeJavaScript,
        new String[] { AdviceConst.kLoadFunction });

    context.includeScripts(AdviceConst.kTypeJavaScript,
        new String[] { AdviceConst.kUnLoadFunction });

    final FieldBuilder fBuilder =
        ComponentBuilderFactory.createFieldBuilder();

    // item path has the actual message text information.
    final Path adviceItemPath = field.getBinding().getSourcePath().extendPath(
        AdviceConst.kAdviceTag);

    // Create a new advisor div to house the html list and add it to the
    // fragment
    final Element listContainer =
        documentFragment.getOwnerDocument()
            .createElement(AdviceConst.kHTMLDivTag);
    listContainer.setAttribute(AdviceConst.kHTMLIDAttribute,
        AdviceConst.kAdviceDIVIdValue);
    documentFragment.appendChild(listContainer);

    final Element table =
        documentFragment.getOwnerDocument()
            .createElement(AdviceConst.kHTMLTableTag);

    int numberOfRows = 0;

    try {
      numberOfRows =
          context.getDataAccessor().count(
              adviceItemPath.extendPath(AdviceConst.kItemPath));
    } catch (final DataAccessException e) {
    }

    if (numberOfRows == 0) {
      return;
    } else {
      // loop through the item elements in the advice XML message
      for (int i = 1; i <= numberOfRows; i++) {
        Path itemPath =
            adviceItemPath.extendPath(AdviceConst.kItemFilter);
        // apply the index to item element
        itemPath = itemPath.applyIndex(0, i, true);
        fBuilder.setSourcePath(itemPath);
        fBuilder.setStyle(context
            .getStyle(AdviceConst.kAdviceItemStyle));
        final DocumentFragment adviceItemFieldFragment =
            documentFragment.getOwnerDocument().createDocumentFragment();
        context.render(fBuilder.getComponent(), adviceItemFieldFragment,
            contract.createSubcontract());
        // Build a table, each cell containing the actual text information
        final Element tr =
            documentFragment.getOwnerDocument()
                .createElement(AdviceConst.kHTMLTRTag);
        table.appendChild(tr);
        final Element td =
            documentFragment.getOwnerDocument()
                .createElement(AdviceConst.kHTMLTDTag);
        td.appendChild(adviceItemFieldFragment);
        tr.appendChild(td);
      }
    }
    // Append the table if there are valid advice
    if (numberOfRows > 0)
      listContainer.appendChild(table);

  }
}
