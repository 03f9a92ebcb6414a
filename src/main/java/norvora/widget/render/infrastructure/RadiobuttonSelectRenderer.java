package norvora.widget.render.infrastructure;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.select.AbstractSelectRenderer;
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
import org.w3c.dom.Node;

/**
 * Displays a radio button list for a selection field.
 *
 */
public class RadiobuttonSelectRenderer extends AbstractSelectRenderer {

    /**
     * The rendering method
     *
     * @param field
     *            The component to render.
     * @param documentFragment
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
    public void render(Field field, DocumentFragment documentFragment, RendererContext context,
            RendererContract contract) throws ClientException, DataAccessException, PlugInException {

        String value;

        String label;
        Path eachOptionPath;
        Path sourcePath;

        // Each option is read at value[n], with n running from 1 to the option count; the index
        // applied below is 1-based.
        final Path optionsPath = field.getBinding().getOptionsPath().extendPath("options/sequence/value[]");

        final Path selectionsPath =
            field.getBinding().getOptionsPath()
                .extendPath("selections/sequence/value[]");

        // With zero options the loop never runs, and an empty table is still appended.
        int numOptions = context.getDataAccessor().count(optionsPath);

        Element table = documentFragment.getOwnerDocument().createElement("table");

        Element tBody = documentFragment.getOwnerDocument().createElement("tbody");
        table.appendChild(tBody);

        FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
        fBuilder.copy(field);

        // generate ID for field
        final String fieldID = field.getID();
        final String targetPath = "choice/" + fieldID + "/selected-options/";
        // targetID names the whole radio group and prefixes each button id. For example, targetID
        // "r" and the third option give id "r3".
        final String targetID = context.addFormItem(field, fieldID, targetPath);

        // how many elements in a row
        final String maxCols =
            context.getDataAccessor().get(
                field.getBinding().getSourcePath()
                    .extendPath("@maxcols"));

        // @maxcols must hold a positive integer. Non-numeric text makes parseInt throw, and the
        // row test below takes pos modulo this value.
        int numCols = Integer.parseInt(maxCols);

        int pos = 0;
        Element tRow = null;

        // Get the first currently selected item
        String selected =
                context.getDataAccessor().get(
                    selectionsPath.applyIndex(0, 1, true));

        for (int i = 1; i <= numOptions; i++) {
            eachOptionPath = optionsPath.applyIndex(0, i, true);
            sourcePath = field.getBinding().getSourcePath().applyIndex(0, i, true);

            fBuilder.setSourcePath(sourcePath);
            fBuilder.setOptionsPath(eachOptionPath);

            // The title, the visible label and the submitted value all come from the same option
            // text.
            label = context.getDataAccessor().get(eachOptionPath);
            value = context.getDataAccessor().get(eachOptionPath);

            // A new row starts every numCols options. For example, 7 options with numCols 3 give
            // rows of 3, 3 and 1. On the first pass pos is 0, so tRow is set before it is used.
            if ((pos % numCols) == 0) {

                tRow =
                    documentFragment.getOwnerDocument().createElement("tr");
                tBody.appendChild(tRow);

            }

            // each element will be in it's own column
            Element tCell =
                documentFragment.getOwnerDocument().createElement("td");
            Element input =
                documentFragment.getOwnerDocument().createElement("input");

            // append to parent
            tCell.appendChild(input);
            tRow.appendChild(tCell);

            // Only the option whose text equals the first selection is checked.
            if (selected.equals(value)) {
                input.setAttribute("checked", "true");
            }
            input.setAttribute("title", label);
            input.setAttribute("id", targetID + i);
            input.setAttribute("type", "radio");
            // Every button shares this name, so the browser treats them as one group and submits a
            // single choice.
            input.setAttribute("name", targetID);
            input.setAttribute("value", value);

            Node labelNode =
                documentFragment.getOwnerDocument().createTextNode(label);
            tCell.appendChild(labelNode);
            pos++;
        }

        documentFragment.appendChild(table);
    }
}
