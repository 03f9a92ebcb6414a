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
import norvora.widget.render.CEF.Utils;
import norvora.widget.render.utils.DOMUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Creates a rotator component
 *
 */
public class RotatorRenderer extends AbstractComponentRenderer {

    private final String defaultCssClass = "rotator-default";
    private final Character space = ' ';
    private final String LEFT_ICON_DEFAULT =
            "../Images/caret__outline--left20-enabled.svg";
    private final String LEFT_ICON_HOVER =
            "../Images/caret__outline--left20-enabled.svg";
    private final String RIGHT_ICON_DEFAULT =
            "../Images/caret__outline--right20-enabled.svg";
    private final String RIGHT_ICON_HOVER =
            "../Images/caret__outline--right20-enabled.svg";

    /**
     * Renders this rotator component as a dojox.widget.Rotator. Each pane in
     * the data becomes a pane div, and each entry in a pane is rendered
     * according to its domain. When there is more than one pane, previous and
     * next buttons are added which publish control messages to the rotator;
     * their icons follow the presentation direction of the user's locale.
     *
     * @param c
     *            Component to render
     * @param f
     *            DocumentFragment being rendered into
     * @param p
     *            Renderer Context
     * @param contract
     *            Render contract
     *
     */
    public void render(Component c, DocumentFragment f, RendererContext p,
            RendererContract contract) throws ClientException,
            DataAccessException, PlugInException {

        // The component must be a Field; any other type fails this cast.
        Field field = (Field) c;
        String presentationDirection =
                DOMUtils.getHtmlPresentationDirection(this.getLocale());

        // Registers the rotator scripts before any markup that needs them is produced.
        initialize(f, p);
        FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

        /* first read the rotator settings from the model data */
        String id =
                p.getDataAccessor().get(
                    field.getBinding().getSourcePath()
                        .extendPath("rotator/@id"));
        String cssclass =
                p.getDataAccessor().get(
                    field.getBinding().getSourcePath()
                        .extendPath("rotator/@cssclass"));
        String customCssClasses =
                p.getDataAccessor().get(
                    field.getBinding().getSourcePath()
                        .extendPath("rotator/@cssclass"));
        String transitionParamContinuous =
                p.getDataAccessor().get(
                    field.getBinding().getSourcePath()
                        .extendPath("rotator/@transition_param_continuous"));
        String transitionParamDuration =
                p.getDataAccessor().get(
                    field.getBinding().getSourcePath()
                        .extendPath("rotator/@transition_param_duration"));
        String transitionParamQuick =
                p.getDataAccessor().get(
                    field.getBinding().getSourcePath()
                        .extendPath("rotator/@transition_param_quick"));
        String transitionParamWrap =
                p.getDataAccessor().get(
                    field.getBinding().getSourcePath()
                        .extendPath("rotator/@transition_param_wrap"));
        // This generated id is placed on the rotator div. The buttons publish to
        // "<id>/rotator/control", so both must use the same value.
        String rotatorId = HTMLUtils.getUniqueID();

        final int numberOfPaneItems =
                p.getDataAccessor().count(
                    field.getBinding().getSourcePath()
                        .extendPath("rotator/pane"));

        /* create main div for the rotator <div> */
        Element outerDiv =
                f.getOwnerDocument().createElement("div");

        // An empty id leaves the attribute off rather than writing an empty one.
        if (id.length() != 0) {
            outerDiv.setAttribute("id", id);
        }

        if (cssclass.length() != 0) {
            outerDiv.setAttribute("class", cssclass);
        }

        StringBuilder cssClasses = new StringBuilder();
        cssClasses.append(defaultCssClass);
        cssClasses.append(space);
        cssClasses.append(customCssClasses);

        // This replaces any class set above. The outer div always starts with rotator-default,
        // then a space, then the configured classes. For example, "wide" gives "rotator-default
        // wide", and an empty value leaves a trailing space.
        outerDiv.setAttribute("class", cssClasses.toString());

        /* append main div to document fragment */
        f.appendChild(outerDiv);

        // only render the Previous Button element if there is more than one
        // pane
        if (numberOfPaneItems>1) {
            // create Prev button <button>
            Element prevButtonDiv =
                    f.getOwnerDocument().createElement("div");
            prevButtonDiv.setAttribute("class", "prev-button-div");
            outerDiv.appendChild(prevButtonDiv);

            Element prevButton =
                    f.getOwnerDocument().createElement("button");
            prevButton.setAttribute("onclick", "dojo.publish('" + rotatorId
                    + "/rotator/control', ['prev']);");
            prevButton.setAttribute("class", "rotator-prev-button");
            // setTextContent replaces all children, so the text must be set before the icons are
            // appended. The icons also copy this text as their alt text.
            prevButton.setTextContent("Prev");

            // In a right-to-left locale, "previous" points right, so the icon sides are swapped.
            if (presentationDirection.equals("ltr")) {
                prevButton.appendChild(addImageTagWithClassNameAndAltText(f,
                    prevButton, "defaultIcon", LEFT_ICON_DEFAULT));
                prevButton.appendChild(addImageTagWithClassNameAndAltText(f,
                    prevButton, "hoverIcon", LEFT_ICON_HOVER));
            } else {
                prevButton.appendChild(addImageTagWithClassNameAndAltText(f,
                    prevButton, "defaultIcon", RIGHT_ICON_DEFAULT));
                prevButton.appendChild(addImageTagWithClassNameAndAltText(f,
                    prevButton, "hoverIcon", RIGHT_ICON_HOVER));
            }

            prevButtonDiv.appendChild(prevButton);
        }

        // create child parent <div dojoType="dojox.widget.Rotator">
        Element parentDiv =
                f.getOwnerDocument().createElement("div");

        parentDiv.setAttribute("id", rotatorId);
        parentDiv.setAttribute("dojoType", "dojox.widget.Rotator");

        // A single pane, or none, gets the extra class that marks the buttons as disabled.
        if (numberOfPaneItems > 1) {
            parentDiv.setAttribute("class", "rotator");
        } else {
            parentDiv.setAttribute("class", "rotator rotator-buttons-disabled");
        }

        parentDiv.setAttribute("jsId", "myRotatorInstance3");

        // The four settings are joined as written. For example, true, false, 500 and true give
        // "continuous:true,quick:false,duration:500,wrap:true".
        parentDiv
                .setAttribute("transitionParams",
                    "continuous:" + transitionParamContinuous + ",quick:" +
                            transitionParamQuick + ",duration:" +
                            transitionParamDuration + ",wrap:" +
                            transitionParamWrap);

        outerDiv.appendChild(parentDiv);

        // Panes are addressed as pane[1] through pane[n]; with zero panes the rotator div stays
        // empty.
        for (int i = 1; i <= numberOfPaneItems; i++) {
            // each Rotator panel

            final Path panePath =
                    field.getBinding().getSourcePath()
                            .extendPath("rotator/pane[]").applyIndex(0, i,
                                true);
            // create pane <div class="pane">
            Element contentDiv = f.getOwnerDocument().createElement("div");

            contentDiv.setAttribute("class", "pane");
            parentDiv.appendChild(contentDiv);
            // each entry field
            final int numberOfEntryItems =
                    p.getDataAccessor().count(panePath.extendPath("entry"));

            for (int j = 1; j <= numberOfEntryItems; j++) {

                final Path entryPath =
                        panePath.extendPath("entry[]").applyIndex(0, j, true);
                // gets cssClass data for current pane entry </entry>
                String entryCssStyle =
                        p.getDataAccessor().get(
                            entryPath.extendPath("@cssclass"));
                // Every entry keeps pane-item as its first class. For example, "promo" gives
                // "pane-item promo".
                entryCssStyle = "pane-item" + " " + entryCssStyle;

                // create each pane item entry
                // <div class="pane-item <entryCssStyle>">
                Element entryDiv = f.getOwnerDocument().createElement("div");
                entryDiv.setAttribute("class", entryCssStyle);
                // pass source path for data
                fBuilder.setSourcePath(entryPath.extendPath("data"));

                // build section data so we can render the appropriate
                // domain
                final Path entryDataPath = entryPath.extendPath("data");
                // retrieve domain information in the data
                Utils.readDomainStyle(p, fBuilder, entryDataPath);

                // domain dependent rendering
                DocumentFragment fieldFragment =
                        f.getOwnerDocument().createDocumentFragment();
                // Each entry renders into its own fragment with its own subcontract. Appending the
                // fragment moves its children into the entry div.
                p.render(fBuilder.getComponent(), fieldFragment,
                    contract.createSubcontract());
                entryDiv.appendChild(fieldFragment);
                // render entry into the panel <div> </entry>
                contentDiv.appendChild(entryDiv);
            }

        }

        // only render the Next Button element if there is more than one pane
        if (numberOfPaneItems>1) {
            // create Next button <button>
            Element nextButtonDiv =
                    f.getOwnerDocument().createElement("div");
            nextButtonDiv.setAttribute("class", "next-button-div");
            outerDiv.appendChild(nextButtonDiv);

            Element nextButton =
                    f.getOwnerDocument().createElement("button");
            nextButton.setAttribute("onclick", "dojo.publish('" + rotatorId
                    + "/rotator/control', ['next']);");
            nextButton.setAttribute("class", "rotator-next-button");
            nextButton.setTextContent("Next");

            if (presentationDirection.equals("ltr")) {
                nextButton.appendChild(addImageTagWithClassNameAndAltText(f,
                    nextButton, "defaultIcon", RIGHT_ICON_DEFAULT));
                nextButton.appendChild(addImageTagWithClassNameAndAltText(f,
                    nextButton, "hoverIcon", RIGHT_ICON_HOVER));
            } else {
                nextButton.appendChild(addImageTagWithClassNameAndAltText(f,
                    nextButton, "defaultIcon", LEFT_ICON_DEFAULT));
                nextButton.appendChild(addImageTagWithClassNameAndAltText(f,
                    nextButton, "hoverIcon", LEFT_ICON_HOVER));
            }

            nextButtonDiv.appendChild(nextButton);

        }

    }

    /**
     * Builds an icon image whose alt text copies the button's current text. aria-hidden keeps
     * screen readers from announcing it a second time.
     */
    private Element addImageTagWithClassNameAndAltText(DocumentFragment f,
            Element e, String className, String sourcePath) {

        Element image = f.getOwnerDocument().createElement("img");
        image.setAttribute("class", className);
        image.setAttribute("alt", e.getTextContent());
        image.setAttribute("src", sourcePath);
        image.setAttribute("aria-hidden", "true");

        return image;

    }

    /**
     * Includes the scripts required by the rotator.
     *
     * @param f
     *            The DocumentFragment for the data.
     * @param context
     *            The client render context.
     */

    private void initialize(DocumentFragment f, RendererContext context) {

        /* CEF includescriptsFor dojox library requirements */

        String[] dojoLibraries =
                { "dojox.widget.Rotator", "dojox.widget.rotator.Fade",
                        "dojox.widget.rotator.Pan" };

        // Loads the rotator widget together with its Fade and Pan transitions.
        context.includeScriptsFor(dojoLibraries);
    }

}
