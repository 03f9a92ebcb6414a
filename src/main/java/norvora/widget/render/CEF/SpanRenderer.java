/*
 * Renders each span child of the bound span-container as a span element inside one div. For every
 * span it reads the span's cssclass, points a shared field builder at the span's data path and
 * style, and renders that field through the context into a fresh fragment that becomes the span's
 * content. The div is appended to the output only after every span has been filled.
 */
package norvora.widget.render.CEF;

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
import norvora.widget.render.infrastructure.AbstractComponentRenderer;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * This component renderer renders every span of a span-container as a span
 * element inside a div.
 */
public class SpanRenderer extends AbstractComponentRenderer {
    
    @Override
    public void render(Component component, DocumentFragment documentFragment,
        RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {
        
        // One builder is reused for all spans, so its source path, target path and style are set
        // again on each pass before its component is rendered.
        FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
        Field field = (Field) component;

        Element spanContainerDiv = documentFragment.getOwnerDocument()
                .createElement("div");
        // The count sets the loop bound; a count of zero leaves an empty div in the output.
        int numberOfSpans = context.getDataAccessor().count(
            field.getBinding().getSourcePath()
                    .extendPath("span-container/span"));
        // Span indexes run from 1 up to the count inclusive, so with three spans the loop visits
        // 1, 2 and 3.
        for (int i = 1; i <= numberOfSpans; i++) {
            // create span element for every row
            Element span = documentFragment.getOwnerDocument().createElement(
                "span");

            // The empty brackets in span[] are given the loop index, so the i-th span's own
            // element is addressed.
            Path spanSourcePath = field.getBinding().getSourcePath()
                    .extendPath("span-container/span[]").applyIndex(0, i, true);
            Path spanDataPath = spanSourcePath.extendPath("data");
            String cssclassStr = context.getDataAccessor().get(
                    spanSourcePath.extendPath("@cssclass"));

            // An empty cssclass leaves the span without a class attribute.
            if (cssclassStr.length() != 0) {
                span.setAttribute("class", cssclassStr);

                // The action bar class is also set on the container div
                if (cssclassStr.equals("action-bar")) {
                    // If several spans carry action-bar, the div's class is set to the same value
                    // each time.
                    spanContainerDiv.setAttribute("class", cssclassStr);
                }
            }

            // Reset format metadata for every iteration
            Utils.readDomainStyle(context, fBuilder, spanDataPath);

            fBuilder.setSourcePath(spanDataPath);
            // The data path is passed as well, so the target path is worked out from the same data
            // element the source path names.
            setTargetPath(fBuilder, context, field, spanDataPath);

            // Render the data element onto a fragment
            DocumentFragment spanFragment = documentFragment
                    .getOwnerDocument().createDocumentFragment();
            // Each span gets its own subcontract and its own fragment, so the rendered children
            // stay separate.
            context.render(fBuilder.getComponent(), spanFragment,
                contract.createSubcontract());

            // Add fragment to span
            span.appendChild(spanFragment);
            spanContainerDiv.appendChild(span);
        }
        documentFragment.appendChild(spanContainerDiv);
    }
}
