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
import org.w3c.dom.Element;

/**
 * Renders a text box
 */
public class TextRenderer extends AbstractEditRenderer {

    /**
     * the rendering method. If the field has a target path, a text box with
     * the initial value is rendered, otherwise just the value as text.
     *
     * @param field
     *            The component to render.
     * @param textFragment
     *            The DocumentFragment being rendered into.
     * @param context
     *            The RendererContext for the field being rendered.
     * @param contract
     *            The RendererContract being used to render.
     *
     * @throws ClientException
     *             Thrown as result of being unable to get data from the
     *             field.
     * @throws DataAccessException
     *             Thrown as result of being unable to get data from the
     *             field.
     * @throws PlugInException
     *             Thrown as result of being unable to get data from the
     *             field.
     *
     */
    @Override
    public void render(Field field, DocumentFragment textFragment,
            RendererContext context, RendererContract contract)
            throws ClientException, DataAccessException, PlugInException {

        FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
        fBuilder.copy(field);

        final Path sourcePath = field.getBinding().getSourcePath();
        final Path targetPath = field.getBinding().getTargetPath();

        if (targetPath != null) {
            // if there is a targetPath give it an input box, otherwise just
            // a value
            Element textBox =
                    textFragment.getOwnerDocument().createElement(
                        "input");
            textBox.setAttribute("type", "text");
            textBox.setAttribute("class", "text");
            textFragment.appendChild(textBox);

            final String targetID =
                    context.addFormItem((Field) fBuilder.getComponent(), "",
                        "");

            textBox.setAttribute("id", targetID);
            textBox.setAttribute("name", targetID);
            textBox.setAttribute("value", context.getFormItemInitialValue(
                field, true, null));

        } else {
            // a document fragment has no node value, so add a text node
            textFragment.appendChild(textFragment.getOwnerDocument()
                .createTextNode(context.getDataAccessor().get(sourcePath)));
        }
    }
}
