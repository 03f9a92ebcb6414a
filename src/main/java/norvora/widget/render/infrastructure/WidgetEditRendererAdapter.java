package norvora.widget.render.infrastructure;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.edit.AbstractEditRenderer;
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
 * Adapts a Widget based renderer to work as a CEF edit renderer.
 *
 */
public class WidgetEditRendererAdapter extends AbstractEditRenderer {

    @Override
    public void render(Field f, DocumentFragment fragment,
            RendererContext context, RendererContract contract)
            throws ClientException, DataAccessException, PlugInException {

        FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

        /*
         * Check if we have a style specified, like hyperlink or link for
         * example; if we do, use that style, otherwise use the domain.
         */
        final String style = getProperty("style");
        if (style != null) {
            fBuilder.setStyle(context.getStyle(style));
        } else {
            fBuilder.setDomain(f.getDomain());
        }

        final Path sourcePath = f.getBinding().getSourcePath();
        final Path targetPath = f.getBinding().getTargetPath();

        fBuilder.setSourcePath(sourcePath);
        fBuilder.setTargetPath(targetPath);

        DocumentFragment widgetFragment =
                fragment.getOwnerDocument().createDocumentFragment();
        context.render(fBuilder.getComponent(), widgetFragment,
            contract.createSubcontract());
        fragment.appendChild(widgetFragment);
    }
}
