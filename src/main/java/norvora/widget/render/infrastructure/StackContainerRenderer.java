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
import norvora.widget.render.CEF.Utils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Generates a stack container of panels.
 */
public class StackContainerRenderer extends AbstractComponentRenderer {

    /**
     * Renders this stackContainer component and the panels contained within
     * it. The dijit.layout.StackContainer is used which is used to instantiate
     * an object to layout one page at a time within a tabbed interface. The
     * forwardBackButton parameter allows functionality to have "<<" and ">>"
     * buttons added to allow navigation and going back and forwards between
     * panels. Also, the controller parameter is used to provide a default
     * controller for each panel. Each panel using the
     * norvora.layout.NorvoraStackController for each title/tab within the
     * StackContainer. The current control Id, and StackContainer Id is used to
     * provided a unique identifier in the title of the tab.
     *
     * @param c
     *            Component to render
     * @param f
     *            DocumentFragment
     * @param p
     *            Renderer Context
     * @param contract
     *            Render contract
     */
    public void render(Component c, DocumentFragment f, RendererContext p,
            RendererContract contract) throws ClientException,
            DataAccessException, PlugInException {

        /* load required libraries */
        initialize(f, p, null);

        // The component must be a Field; any other type fails this cast.
        Field field = (Field) c;
        FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

        /* first get the stack container id */
        String id =
                p.getDataAccessor().get(
                    field.getBinding().getSourcePath()
                        .extendPath("stackContainer/@id"));
        // Both ids derive from the configured id. For example, "steps" gives "container_steps" and
        // "controller_steps".
        String container_id = "container_" + id;
        String controller_id = "controller_" + id;

        /* get stackContainer forwad back button setting from model content */
        boolean forwardBackButton =
                new Boolean(
                        p.getDataAccessor().get(
                            field.getBinding().getSourcePath()
                                .extendPath("stackContainer/@forwardBackButton")))
                        .booleanValue();

        /* get stackContainer default controller setting from model content */
        boolean controller =
                new Boolean(
                        p.getDataAccessor().get(
                            field.getBinding().getSourcePath()
                                .extendPath("stackContainer/@controller")))
                        .booleanValue();

        /* creating main div for the stackcontainer <div id="..."> */
        Element parentDiv =
                f.getOwnerDocument().createElement("div");
        parentDiv.setAttribute("id", id);

        /* append main div to document fragment */
        f.appendChild(parentDiv);

        /* create control div for the control buttons and controller */
        Element controlDiv =
                f.getOwnerDocument().createElement("div");
        controlDiv.setAttribute("class", "stackControl");
        // The control div comes before the stack container. Its children appear in order: back
        // button, controller, forward button.
        parentDiv.appendChild(controlDiv);

        /*
         * checks to see if it needs a forward back button and adds it to the
         * document fragment
         */
        if (forwardBackButton) {

            // The flag is true only when the attribute reads "true", ignoring case. A missing
            // value or any other text leaves both buttons out.
            Element backButtonDiv =
                    f.getOwnerDocument().createElement("button");
            backButtonDiv.setAttribute("id", "previous");
            // This must name the same widget id that is set on the stack container below.
            backButtonDiv
                    .setAttribute("onClick", "dijit.byId('" + container_id +
                            "').back()");
            backButtonDiv.setAttribute("dojoType", "dijit.form.Button");

            backButtonDiv.setTextContent("<<");

            /* append back button element to control div */
            controlDiv.appendChild(backButtonDiv);
        }

        /*
         * checks to see if a default controller needs to be added, if so the
         * custom norvora controller is used so the current title can be added to
         * it
         */
        if (controller) {

            Element spanDiv =
                    f.getOwnerDocument().createElement("span");
            spanDiv.setAttribute("dojoType",
                "norvora.layout.NorvoraStackController");
            // Ties the controller to the container by the id set below. The span's own id becomes,
            // for example, "norvora_controller_steps".
            spanDiv.setAttribute("containerId", container_id);
            spanDiv.setAttribute("id", "norvora_" + controller_id);
            spanDiv.setAttribute("class", "control-span");
            spanDiv.setTextContent(" ");

            /* append span element to control div */
            controlDiv.appendChild(spanDiv);

        }

        /*
         * checks to see if it needs a forward back button and adds it to the
         * document fragment
         */
        if (forwardBackButton) {

            Element forwardButton =
                    f.getOwnerDocument().createElement("button");
            forwardButton.setAttribute("id", "next");
            forwardButton
                    .setAttribute("onClick", "dijit.byId('" + container_id +
                            "').forward()");
            forwardButton.setAttribute("dojoType", "dijit.form.Button");
            forwardButton.setTextContent(">>");
            /* append button element to control div */
            controlDiv.appendChild(forwardButton);

        }

        /* create child stack container element */
        Element stackContainer =
                f.getOwnerDocument().createElement("div");

        // The id set here is the one looked up by the buttons and the controller, so all three
        // must stay in step.
        stackContainer.setAttribute("dojoType",
            "dijit.layout.StackContainer");
        stackContainer.setAttribute("id", container_id);

        parentDiv.appendChild(stackContainer);

        /* gets from model how many panels are to be creates */
        int numberPanels =
                p.getDataAccessor().count(
                    field.getBinding().getSourcePath()
                        .extendPath("stackContainer/entry"));

        // Panels are addressed as entry[1] through entry[n]; with zero panels the container stays
        // empty.
        for (int i = 1; i <= numberPanels; i++) {

            // examine each Panel in the Stack Container Div element
            final Path panelPath =
                    field.getBinding().getSourcePath()
                        .extendPath("stackContainer/entry[]").applyIndex(0, i,
                                true);

            // get cssstyle data for the current stackContainer panel </entry>
            String panelCssStyle =
                    p.getDataAccessor().get(
                        panelPath.extendPath("@cssclass"));
            // gets the title for the panel
            String title =
                    p.getDataAccessor().get(
                        panelPath.extendPath("data/@title"));

            // creates a Content Pane Panel (page) then add the following
            // attributes: dojoType, title and id
            Element panelDiv =
                    f.getOwnerDocument().createElement("div");

            panelDiv.setAttribute("dojoType",
                "dijit.layout.ContentPane");
            /* get just created title into div */
            panelDiv.setAttribute("title", title);
            // Panels are numbered from 1, so the ids are "title_1", "title_2" and so on.
            panelDiv.setAttribute("id", "title_" + i);

            // An empty cssclass leaves the class attribute off.
            if (panelCssStyle.length() != 0) {

                panelDiv.setAttribute("class", panelCssStyle);

            }

            /* pass source path for data */
            fBuilder.setSourcePath(panelPath.extendPath("data"));

            /* build section data so we can render the appropriate domain */
            final Path panelDataPath = panelPath.extendPath("data");

            /* retrieve domain information in the panel data */
            Utils.readDomainStyle(p, fBuilder, panelDataPath);

            /* domain dependent rendering */
            DocumentFragment fieldFragment =
                    f.getOwnerDocument().createDocumentFragment();

            // The builder is reused for every panel, and the source path is reset above each time.
            // Rendering goes into a separate fragment whose children are then moved into the
            // panel.
            p.render(fBuilder.getComponent(), fieldFragment,
                contract.createSubcontract());

            /* render panel into the page <div> </entry> */
            panelDiv.appendChild(fieldFragment);

            /* add the page to the StackContainer <div>< /entry></div> */
            stackContainer.appendChild(panelDiv);
        }
    }

    /**
     * Includes the scripts required by the stack container.
     *
     * @param f
     *            The DocumentFragment for the data.
     * @param p
     *            The client render context.
     * @param page
     *            The root node.
     */
    private void initialize(DocumentFragment f, RendererContext p, Element page) {

        /* CEF includescriptsFor dojox library requirements */

        String[] dojoLibraries =
                { "dijit.layout.StackContainer",
                        "norvora.layout.NorvoraStackController", "dijit.form.Button" };

        // Registers these scripts on every call, whether or not the buttons or the controller are
        // rendered.
        p.includeScriptsFor(dojoLibraries);
    }
}
