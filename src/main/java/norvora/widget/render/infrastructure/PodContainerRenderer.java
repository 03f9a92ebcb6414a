/*
 * Builds the markup for a drag-and-drop page of pods into a DOM fragment: a wrapper div holding a
 * customization console, a Dojo GridContainer filled with pods, and a loading mask that an on-load
 * script removes. Pod definitions, column widths and per-column pod sequences are read through the
 * context's data accessor from paths under the field's source path. Each pod definition first
 * becomes a Field in a container, and each column's sequence values are then matched against the
 * pods' @id to decide which pods to render and where. Inline JavaScript for buttons, column
 * registration and page setup all comes from getScript, keyed by the Scripts enum. Hidden inputs
 * registered as form items carry each column's order and a reset flag back through the form.
 */
package norvora.widget.render.infrastructure;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.domain.render.edit.AbstractEditRenderer;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilder;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Container;
import norvora.util.client.model.ContainerBuilder;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.domain.DomainException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;

import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Edit renderer with no instance fields; everything it renders is read from the renderer context
 * on each call.
 */
public class PodContainerRenderer extends AbstractEditRenderer {

  /* Loading mask for page content */
  private final static String LOADING_MASK_ID = "pod_container_loading_mask";

  /**
   * Map properties key for tooltip for Pod toolbar's aria-label attribute.
   */
  protected static final String PROP_POD_TOOLBAR_ARIA_LABEL =
    "pod.toolbar.label";

  /* Path to the I18N resources */
  private final static Path RESOURCE_PATH =
    ClientPaths.GENERAL_RESOURCES_PATH.extendPath("norvora.widget.render.infrastructure.i18n.PodContainer");

  /**
   * CSS class for the first of the two img elements that each icon button gets; both images point
   * at the same SVG, so only this class and hoverIcon tell them apart.
   */
  private static final String defaultIcon = "default-icon";
  /**
   * CSS class for the second img element of each icon button.
   */
  private static final String hoverIcon = "hover-icon";

  /*
   * Enum for identifying renderer scripts
   */
  private enum Scripts {
    /**
     * Each constant selects one JavaScript snippet in getScript; ResetButtonEvent, DefaultRecord
     * and RemovePageMask read one argument there and RegisterColumn reads two.
     */
    DefaultRecord, SaveButtonEvent, CancelButtonEvent, ResetButtonEvent, CustomizeButtonEvent, RegisterColumn, OnLoad, PageRefresh, RemovePageMask
  };

  @Override
  public void render(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // Wrapper for the console, the pod grid and the loading mask; it is appended to the fragment
    // only at the very end.
    Element podContainer = newElement(fragment, "div");

    podContainer.setAttribute("id", "podContainer");
    podContainer.setAttribute("class", "pod-container");

    // initialize appends the stylesheet link straight to the fragment, and addPodContainer does
    // the same with each column's hidden input, so both end up ahead of the wrapper in the
    // fragment.
    initialize(fragment, context, podContainer);
    // Add customize console
    addCustomizationConsole(field, fragment, context, contract, podContainer);

    // create pod container and add pods
    addPodContainer(field, fragment, context, contract, podContainer);

    // Add loading mask
    Element podContainerLoadingMask = newElement(fragment, "div");
    {
      podContainerLoadingMask.setAttribute("id", LOADING_MASK_ID);
      podContainerLoadingMask.setAttribute("class",
        "pod_container_loading_mask");
      // Gives the otherwise empty mask div a child node.
      HTMLUtils.appendComment(podContainerLoadingMask, "filler");
    }

    // The mask is the last child of the wrapper, after the console and the pod grid; the
    // RemovePageMask script included next deletes it by this id once the page has loaded.
    podContainer.appendChild(podContainerLoadingMask);

    // Add Script
    context.includeScripts("text/javascript",
      new String[] { getScript(Scripts.RemovePageMask, LOADING_MASK_ID) });


    // Appended last, so the wrapper reaches the fragment with all its children already built.
    fragment.appendChild(podContainer);
  }

  /**
   * This method adds pod container
   *
   * @param field
   * @param fragment
   * @param context
   * @param contract
   * @param podContainer
   * @throws DataAccessException
   * @throws ClientException
   * @throws PlugInException
   */
  private void addPodContainer(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract, Element podContainer)
    throws DataAccessException, ClientException, PlugInException {

    // cBuilder collects one Field per pod definition, in definition order; fBuilder is reused for
    // every pod, and each pass resets domain, LABEL, source and target path before taking the
    // component.
    ContainerBuilder cBuilder =
      ComponentBuilderFactory.createContainerBuilder();
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // Escaped for JavaScript because the value is placed inside a single-quoted string by the
    // DefaultRecord script.
    String defaultRecord =
      JavaScriptEscaper.escapeText(
        context.getDataAccessor().get(
          field.getBinding()
            .getSourcePath()
            .extendPath("pod-container/@defaultRecord")),
        true);
    // Kept as raw text: it becomes a grid attribute and a pod parameter as is, and only the value
    // "true", in any case, turns on the hide-after-N-rows logic further down.
    String lazyLoad =
      context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath(
          "pod-container/@lazyLoad"));

    String lazyLoadInitialRowsStr =
      context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath(
          "pod-container/@lazyLoadInitialRows"));
    // Number of rows per column that are fully initialized when lazy loading is on.
    int lazyLoadInitialRows = 1;

    // Integer parsing throws NumberFormatException for null as well as for bad text, so a missing
    // attribute or a value like "abc" keeps 1, while "3" gives 3.
    try {
      lazyLoadInitialRows = new Integer(lazyLoadInitialRowsStr);
    } catch (NumberFormatException e) {
      // keep the default number of initial rows
    }

    // Passed through unchanged as a grid attribute, as is podFadeInDuration below.
    String podDropDelay =
      context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath(
          "pod-container/@podDropDelay"));

    String podFadeInDuration =
      context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath(
          "pod-container/@podFadeInDuration"));

    // Add JS Variable
    context.includeScripts("text/javascript",
      new String[] { getScript(Scripts.DefaultRecord, defaultRecord) });

    // Number of pod definitions; together with podSourcePath it drives the 1-based loop that
    // builds one Field per definition.
    int numberOfPods =
      context.getDataAccessor().count(
        field.getBinding().getSourcePath().extendPath("pod-container/pod[]"));
    Path podSourcePath =
      field.getBinding().getSourcePath().extendPath("pod-container/pod[]");

    Path layoutPath =
      field.getBinding().getSourcePath().extendPath(
        "pod-container/pod-container-config/container-layout");
    // Number of layout columns; it sets nbZones, the width list and how many hidden column inputs
    // are made.
    int totalCols = context.getDataAccessor().count(
      layoutPath.extendPath("col[]"));

    // Comma-separated widths in column order, e.g. widths 30, 40 and 30 give "30,40,30"; zero
    // columns give an empty string.
    StringBuilder colWidths = new StringBuilder();
    for (int col = 1; col <= totalCols; col++) {
      Path currentColPath =
        layoutPath.extendPath("col[]").applyIndex(0, col, true);
      String colWidthPercent =
        context.getDataAccessor().get(currentColPath.extendPath("@width"));
      colWidths.append(colWidthPercent);
      // The comma is added only between entries, so the list never ends with one.
      if (col < totalCols)
        colWidths.append(",");
    }

    // Container
    Element podContentArea = newElement(fragment, "div");
    {
      // These attributes configure the client-side Dojo grid widget; nbZones and colWidths must
      // agree with the layout columns counted above.
      podContentArea.setAttribute("dojoType",
        "dojox.layout.GridContainer");
      podContentArea.setAttribute("lazyLoad", lazyLoad);
      podContentArea.setAttribute("podDropDelay", podDropDelay);
      podContentArea.setAttribute("podFadeInDuration", podFadeInDuration);
      podContentArea.setAttribute("acceptTypes", "Pod");

      podContentArea.setAttribute("region", "center");
      podContentArea.setAttribute("hasResizableColumns", "false");
      podContentArea.setAttribute("opacity", "0.3");
      podContentArea.setAttribute("nbZones", Integer.valueOf(totalCols).toString());
      podContentArea.setAttribute("colWidths", colWidths.toString());
      podContentArea.setAttribute("allowAutoScroll", "true");
      podContentArea.setAttribute("withHandles", "true");
      podContentArea.setAttribute("handleClasses", "dijitTitlePaneTitle");
      podContentArea.setAttribute("minChildWidth", "200");
      podContentArea.setAttribute("minColWidth", "10");
      podContentArea.setAttribute("isAutoOrganized", "false");
      podContentArea.setAttribute("tabindex", "-1"); // Needed for accessibility
      HTMLUtils.appendComment(podContentArea, "filler");

      // Indexes start at 1; each pass builds the Field for the i-th pod definition without
      // rendering it.
      for (int i = 1; i <= numberOfPods; i++) {
        Path currentPodSourcePath = podSourcePath.applyIndex(0, i, true);
        // The pod's @textresource names a resource set under the general resources path, in which
        // the title key is looked up.
        Path podResourceFilePath =
          ClientPaths.GENERAL_RESOURCES_PATH.extendPath(context.getDataAccessor().get(
            currentPodSourcePath.extendPath("@textresource")));
        String domainName =
          context.getDataAccessor().get(
            currentPodSourcePath.extendPath("@domain"));
        // An unknown domain is rethrown as a ClientException carrying the domain name;
        // String.valueOf turns a null name into "null".
        try {
          fBuilder.setDomain(context.getDomain(domainName));
        } catch (DomainException e) {
          throw new ClientException(-121717, String.valueOf(domainName), e);
        }
        String titleKey =
          context.getDataAccessor().get(
            currentPodSourcePath.extendPath("config/data/title/@text"));
        String label;
        // If the title cannot be read from the pod's resources, the key itself is shown as the
        // label.
        try {
          label =
            context.getDataAccessor().get(
              podResourceFilePath.extendPath(titleKey));
        } catch (DataAccessException dae) {
          // ok to ignore as fall back to key
          label = titleKey;
        }
        fBuilder.setParameter("LABEL", label);
        fBuilder.setSourcePath(currentPodSourcePath);
        fBuilder.setTargetPath(field.getBinding().getTargetPath());

        // Adds the configured Field to the container in definition order.
        cBuilder.add(fBuilder.getComponent());
      }

      // Holds every defined pod; the column loop below scans it to find pods by id.
      Container podComponentsList = (Container) cBuilder.getComponent();

      // Go through each col and add a sequence field if applicable
      int col = 1;

      for (int i = 0; i < totalCols; i++) {

        // Add DNDNColn field here, one for each column, because each column
        // needs to be tracked separately for dnd to work
        fragment.appendChild(createColumnInput(field, context, fragment, i));

        // Get the pod ids listed for this column
        Path layoutSeqeuncePath =
          field
            .getBinding()
            .getSourcePath()
            .extendPath("pod-container/pod-container-config/container-layout/col[]")
            .applyIndex(0, col, true)
            .extendPath("sequence/value[]");
        // Pod ids in display order for this column; their position gives the row number.
        List<String> values =
          context.getDataAccessor().getList(layoutSeqeuncePath);
        // Add the pods themselves
        int row = 1;
        // row advances for every listed id, even one that matches no pod, so the lazy-load limit
        // counts list positions rather than pods actually rendered.
        for (String displayListPodID : values) {
          // Builds the path to this row's sequence entry to read its @locked flag, which is passed
          // to the pod as the locked parameter.
          Path containerLayoutPath =
            field.getBinding()
              .getSourcePath()
              .extendPath("pod-container/pod-container-config/container-layout");
          Path columnPath = containerLayoutPath.extendPath("col[]").applyIndex(0, col, true);
          Path rowPath = columnPath.extendPath("sequence/value[]").applyIndex(0, row, true);
          Path lockedIndicatorPath = rowPath.extendPath("@locked");
          String lockedInd = context.getDataAccessor().get(lockedIndicatorPath);

          // Linear scan of every defined pod; if two definitions share an id both are rendered
          // here, and an id with no match renders nothing.
          for (Component podComponent : podComponentsList.getComponents()) {
            Field podField = (Field) podComponent;
            Path podPath = podField.getBinding().getSourcePath();
            String podFieldID = context.getDataAccessor().get(podPath.extendPath("@id"));
            if (podFieldID.equals(displayListPodID)) {
              // Pod should be rendered
              DocumentFragment podFieldFragment =
                fragment.getOwnerDocument().createDocumentFragment();
              FieldBuilder podFieldBuilder =
                ComponentBuilderFactory.createFieldBuilder();
              // Starts from the definition Field, which already carries LABEL and the pod's source
              // path, then clears the domain, sets the pod-body-layout style and adds the column,
              // locked and lazyLoad parameters for that style's renderer.
              podFieldBuilder.copy(podComponent);

              podFieldBuilder.setDomain(null);
              podFieldBuilder.setStyle(context.getStyle("pod-body-layout"));
              podFieldBuilder.setParameter("column", Integer.valueOf(col).toString());
              podFieldBuilder.setParameter("locked", lockedInd);
              podFieldBuilder.setParameter("lazyLoad", lazyLoad);
              // Each pod gets its own subcontract of the caller's contract.
              context.render(podFieldBuilder.getComponent(), podFieldFragment,
                contract.createSubcontract());
              // set whether the pod is to be lazy loaded
              if (lazyLoad.equalsIgnoreCase("true")) {
                // The rendered fragment's first child must be an Element or these casts throw.
                // With an initial row count of 2, rows 1 and 2 get the Pod widget dojoType, while
                // row 3 and later are marked hidden-pod, set invisible and get no dojoType here.
                if (row <= lazyLoadInitialRows) {
                  ((Element) podFieldFragment.getFirstChild())
                    .setAttribute("dojoType", "norvora.cefwidgets.pods.Pod");
                } else {
                  // add the 'hidden-pod' class to the pod's class
                  String classList =
                    ((Element) podFieldFragment.getFirstChild())
                      .getAttribute("class");
                  // getAttribute gives an empty string when there is no class, so that case yields
                  // " hidden-pod".
                  classList = classList + " hidden-pod";
                  ((Element) podFieldFragment.getFirstChild())
                    .setAttribute("class", classList);
                  ((Element) podFieldFragment.getFirstChild())
                    .setAttribute("style", "visibility:hidden");
                }
              }
              // Appending a DocumentFragment moves its children into the grid and leaves the
              // fragment empty.
              podContentArea.appendChild(podFieldFragment);
            }
          }
          row++;
        }
        col++;
      }
    }

    // The grid follows the console inside the wrapper, since render calls addCustomizationConsole
    // first.
    podContainer.appendChild(podContentArea);
  }

  /**
   * This method adds pod container customization console
   * 
   * @param field
   * @param fragment
   * @param context
   * @param contract
   * @param podContainer
   * @throws DataAccessException
   * @throws ClientException
   * @throws PlugInException
   */
  private void addCustomizationConsole(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract, Element podContainer)
    throws DataAccessException, ClientException, PlugInException {
    // Pod Container Settings panel
    Element podContainerSettingsPanel = newElement(fragment, "div");
    {
      // The settings panel holds the toolbar first and the pod selection pane second.
      podContainerSettingsPanel.setAttribute("id", "podContainerSettingsPanel");
      podContainerSettingsPanel.setAttribute("class",
        "pod-container-settings-panel");
      podContainerSettingsPanel.setAttribute("title", "");

      // Add Control Button for container
      Element podContainerActionButtons =
        createPodContainerActions(fragment, context, contract);
      podContainerSettingsPanel.appendChild(podContainerActionButtons);

      // Add Pod Selection table
      Element podSelectionTable =
        createPodSelectionTable(field, fragment, context, contract);
      podContainerSettingsPanel.appendChild(podSelectionTable);
    }
    podContainer.appendChild(podContainerSettingsPanel);
  }
  /**
   * This method creates pod container title bar actions.
   *
   * @param fragment document fragment
   * @param context Renderer context
   * @param contract
   * @return Element
   * @throws ClientException
   * @throws DataAccessException
   * @throws PlugInException
   */
  private Element createPodContainerActions(DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    Element podContainerActions = newElement(fragment, "div");
    podContainerActions.setAttribute("class", "pod-container-actions");
    podContainerActions.setAttribute("id", "podContainerActions");
    {
      // Get left part of the toolbar
      Element podContainerActionsLeft = newElement(fragment, "span");
      // Toolbar aria-label text from the pod container resources; unlike the button titles it has
      // no fallback to the key when empty.
      String podContainerToolbarLabelText =
        context.getDataAccessor().get(
          RESOURCE_PATH.extendPath(PROP_POD_TOOLBAR_ARIA_LABEL));
      podContainerActionsLeft
        .setAttribute("class", "pod-container-actions-left");
      podContainerActionsLeft.setAttribute("id", "podContainerActionsLeft");
      podContainerActionsLeft.setAttribute("role", "toolbar");
      podContainerActionsLeft
        .setAttribute("aria-label", podContainerToolbarLabelText);

      // Get the right part of the toolbar.
      Element podContainerActionsRight = newElement(fragment, "span");
      podContainerActionsRight.setAttribute("class",
        "pod-container-actions-right");
      podContainerActionsRight.setAttribute("id",
        "podContainerActionsRight");
      HTMLUtils.appendComment(podContainerActionsRight, "filler");

      // Add Refresh Button
      podContainerActions.appendChild(podContainerActionsLeft);
      // Both halves are attached before any button is added; the left half gets refresh, help and
      // customize in that order, and the right half only a filler comment.
      podContainerActions.appendChild(podContainerActionsRight);
      addRefreshButton(fragment, context, podContainerActionsLeft);

      // Add Help button
      addHelpButton(fragment, context, podContainerActionsLeft, contract);

      // customize button
      addCustomizeButton(fragment, context, podContainerActionsLeft);
    }
    return podContainerActions;
  }

  /**
   * This method creates pod selection table bar actions.
   *
   * @param fragment
   *          document fragment
   * @param context
   *          Renderer context
   * @param podSelectPane
   * @return Element
   * @throws ClientException
   * @throws DataAccessException
   */
  private Element createPodSelectPaneActions(Field field,
    DocumentFragment fragment, RendererContext context, Element podSelectPane)
    throws ClientException, DataAccessException {

    Element customizeActions = newElement(fragment, "div");
    customizeActions.setAttribute("name", "customizeActions");
    customizeActions.setAttribute("class", "customize-actions");
    customizeActions.setAttribute("id", "customizeActions");

    String targetPath = "page/config/reset";
    // Registers the page/config/reset form item for this field; the returned id names the hidden
    // input and is also handed to the Reset script so the client can find that input.
    String targetID = context.addFormItem(field, "", "page/config/reset");
    Element resetFormItem = newElement(fragment, "input");

    resetFormItem.setAttribute("type", "hidden");
    resetFormItem.setAttribute("id", targetID);
    resetFormItem.setAttribute("name", targetID);
    // Starts as "false" and stays that way unless client script changes it before submit.
    resetFormItem.setAttribute("value", "false");
    resetFormItem.setAttribute("title", "reset");
    // The hidden input goes into the selection pane itself, not into the actions div returned
    // below.
    podSelectPane.appendChild(resetFormItem);

    // The Reset button is the only text button given a target id; its script passes that id as the
    // single array argument after the pageReset action.
    Element resetButton =
      createTextButton(fragment, context, "reset", "button.reset",
        "reset-button", Scripts.ResetButtonEvent, targetID);
    // Each text button gets a fixed English title here, while its visible text comes from the
    // resources in createTextButton.
    resetButton.setAttribute("title", "Reset");
    customizeActions.appendChild(resetButton);

    Element saveButton =
      createTextButton(fragment, context, "save", "button.save",
        "save-button", Scripts.SaveButtonEvent);
    saveButton.setAttribute("title", "Save");
    customizeActions.appendChild(saveButton);

    Element cancelButton =
      createTextButton(fragment, context, "cancel", "button.cancel",
        "cancel-button", Scripts.CancelButtonEvent);
    cancelButton.setAttribute("title", "Cancel");
    customizeActions.appendChild(cancelButton);
    return customizeActions;
  }

  /**
   * Action name that the ResetButtonEvent script passes to the client handler.
   */
  private final static String PageReset = "pageReset";

  /**
   * This method creates the pod selection table.
   *
   * @param field
   * @param fragment
   * @param context
   * @param contract
   * @return Element
   * @throws DataAccessException
   * @throws DomainException
   * @throws ClientException
   * @throws PlugInException
   */
  private Element createPodSelectionTable(Field field,
    DocumentFragment fragment, RendererContext context,
    RendererContract contract) throws DataAccessException, DomainException,
    ClientException, PlugInException {

    Element podSelectPane = newElement(fragment, "div");
    podSelectPane.setAttribute("id", "podSelectPane");
    podSelectPane.setAttribute("class", "pod-select-pane");
    // The pane starts hidden through inline style, and display:none keeps it out of the page
    // layout until that style is changed.
    podSelectPane.setAttribute("style", "display:none;");
    podSelectPane.setAttribute("doLayout", "false");

    DocumentFragment podSelectGroup =
      fragment.getOwnerDocument().createDocumentFragment();

    // The config console's data node supplies both the domain and the source path of the console
    // field rendered below.
    Path configConsolePath =
      field.getBinding().getSourcePath().extendPath(
        "pod-container/pod-container-config/config-console");
    Path configDataPath = configConsolePath.extendPath("data");
    String domain =
      context.getDataAccessor().get(
        configDataPath.extendPath("@domain"));

    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    fBuilder.setSourcePath(configDataPath);
    fBuilder.setTargetPath(field.getBinding().getTargetPath());
    // An unknown console domain raises a DomainException, which this method declares and lets
    // propagate.
    fBuilder.setDomain(context.getDomain(domain));
    fBuilder.setID("config-console");

    // Rendered into a separate fragment with a subcontract, then moved into the pane ahead of the
    // save, reset and cancel actions.
    context.render(fBuilder.getComponent(), podSelectGroup,
      contract.createSubcontract());

    podSelectPane.appendChild(podSelectGroup);

    Element customizeActions =
      createPodSelectPaneActions(field, fragment, context, podSelectPane);
    podSelectPane.appendChild(customizeActions);

    return podSelectPane;
  }

  // ___________________________________________________________________________
  private void initialize(DocumentFragment fragment,
    RendererContext context, Element page) {
    // Add scripts
    context
      .includeScriptURIs("text/javascript",
        new String[] { "../CDEJ/jscript/CEFUtils.js" });
    // PodContainer.js is included after the general utility script; the OnLoad script then
    // registers uw.init to run once Dojo finishes loading.
    context
      .includeScriptURIs("text/javascript",
        new String[] { "../CDEJ/jscript/norvora/cefwidgets/pods/PodContainer.js" });
    context
      .includeScripts("text/javascript", new String[] { getScript(Scripts.OnLoad) });

    // Add stylesheet
    Element portletStyleSheet = newElement(fragment, "link");
    portletStyleSheet
      .setAttribute("href",
        "../CDEJ/jscript/norvora/cefwidgets/pods/Portlet.css");
    portletStyleSheet.setAttribute("media", "all");
    portletStyleSheet.setAttribute("type", "text/css");
    portletStyleSheet.setAttribute("rel", "stylesheet");
    fragment.appendChild(portletStyleSheet);
  }

  // ___________________________________________________________________________
  private Element createIconButton(DocumentFragment fragment,
    RendererContext context, String buttonTitleKey, String buttonCSSClass,
    Scripts script) throws DataAccessException {
    Element button = newElement(fragment, "a");
    // A generated unique id that callers may overwrite, as addCustomizeButton does.
    button.setAttribute("id", HTMLUtils.getUniqueID());
    String buttonTitle =
      context.getDataAccessor()
        .get(RESOURCE_PATH.extendPath(buttonTitleKey));

    // if there's no translation, use key text
    if (buttonTitle.isEmpty()) {
      buttonTitle = buttonTitleKey;
    }

    addButtonEvents(button, script);

    // In bidirectional mode the title is wrapped with Unicode embedding controls before it is set.
    if (BidiUtils.isBidi()) {
      buttonTitle = BidiUtils.addEmbedingUCC(buttonTitle);
    }

    button.setAttribute("title", buttonTitle);
    button.setAttribute("class", buttonCSSClass);
    button.setAttribute("role", "button");
    // An href of "#" makes the anchor focusable by keyboard, and role marks it as a button.
    button.setAttribute("href", "#");

    // The non-breaking space gives the anchor text content besides the images added later.
    HTMLUtils.appendNbsp(button);

    return button;

  }

  // ___________________________________________________________________________
  private void createButtonImageElement(Element parent, String normalImage,
    String className) {

    // Built from the parent's own document so it can be appended to the parent.
    Element imageElement = parent.getOwnerDocument().createElement("img");

    imageElement.setAttribute("src", normalImage);
    // Copies the parent's title, so the parent must have its title set first; createIconButton
    // sets it before returning.
    imageElement.setAttribute("alt", parent.getAttribute("title"));
    imageElement.setAttribute("class", className);

    // Hide the image from assistive technology; the link's title is announced.
    imageElement.setAttribute("aria-hidden", "true");

    parent.appendChild(imageElement);
  }

  // ___________________________________________________________________________
  private Element createTextButton(DocumentFragment fragment,
    RendererContext context, String buttonID, String buttonTextKey,
    String buttonCSSClass, Scripts buttonScript) throws ClientException,
    DataAccessException {

    // Passes a null target id, which reaches addButtonEvents as an array holding one null; only
    // the Reset script reads that argument, so save and cancel ignore it.
    return createTextButton(fragment, context, buttonID, buttonTextKey, buttonCSSClass, buttonScript, null);
  }
  // ___________________________________________________________________________
  private Element createTextButton(DocumentFragment fragment,
    RendererContext context, String buttonID, String buttonTextKey,
    String buttonCSSClass, Scripts buttonScript, String targetID) throws ClientException,
    DataAccessException {

    // The button is nested spans, outer, then left, right and center, with the translated text in
    // the innermost one; tabindex 0 puts it in the tab order.
    Element textButton = newElement(fragment, "span");

    textButton.setAttribute("name", buttonID);
    textButton.setAttribute("id", buttonID);
    textButton.setAttribute("tabindex", "0");
    textButton.setAttribute("class", buttonCSSClass);
    textButton.setAttribute("role", "button");

    addButtonEvents(textButton, buttonScript, targetID);

    Element buttonLeft = newElement(fragment, "span");
    {
      buttonLeft.setAttribute("class", "button-left");
      textButton.appendChild(buttonLeft);

      Element buttonRight = newElement(fragment, "span");
      {
        buttonRight.setAttribute("class", "button-right");
        buttonLeft.appendChild(buttonRight);
        Element buttonCenter = newElement(fragment, "span");

        {
          buttonCenter.setAttribute("class", "button-center");

          // Same lookup as for icon buttons: an empty translation falls back to the key, and bidi
          // mode adds embedding controls.
          String buttonTitle =
            context.getDataAccessor().get(
              RESOURCE_PATH.extendPath(buttonTextKey));

          // if there's no translation, use key text
          if (buttonTitle.isEmpty()) {
            buttonTitle = buttonTextKey;
          }

          if (BidiUtils.isBidi()) {
            buttonTitle = BidiUtils.addEmbedingUCC(buttonTitle);
          }

          Node buttonText =
            fragment.getOwnerDocument().createTextNode(buttonTitle);
          buttonCenter.appendChild(buttonText);

          buttonRight.appendChild(buttonCenter);
        }
      }
    }
    return textButton;

  }

  // ___________________________________________________________________________
  private void addRefreshButton(DocumentFragment fragment,
    RendererContext context, Element buttonContainer)
    throws DataAccessException {
    // Resource key for the refresh button's title, used as it stands.
    String buttonTitleKey = "buttom.refresh";
    String buttonCSSClass = "refresh";
    Scripts buttonScript = Scripts.PageRefresh;

    Element refreshButton =
      createIconButton(fragment, context, buttonTitleKey, buttonCSSClass,
        buttonScript);

    // Both entries use the same SVG; the default and hover images differ only by CSS class.
    String[] images = {
        RendererUtils.getActualPathToResource("../Images/restart--20-enabled.svg"),
        RendererUtils.getActualPathToResource("../Images/restart--20-enabled.svg") };

    createButtonImageElement(refreshButton, images[0], defaultIcon);
    createButtonImageElement(refreshButton, images[1], hoverIcon);

    buttonContainer.appendChild(refreshButton);
  }

  // ___________________________________________________________________________
  private void addHelpButton(DocumentFragment fragment, RendererContext context,
    Element podContainerActions, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // Add Help Button
    ComponentBuilder cBuilder =
      ComponentBuilderFactory.createComponentBuilder();

    // A component that carries only the shared help-link style; the style's renderer decides the
    // help markup.
    cBuilder.setStyle(context.getStyle("norvora-util-client::app-help-link"));
    DocumentFragment helpFragment =
      fragment.getOwnerDocument().createDocumentFragment();
    // Rendered with the caller's own contract, not a subcontract as used for the pods and the
    // config console.
    context.render(cBuilder.getComponent(), helpFragment, contract);

    // Moves the rendered help markup into the left toolbar, between the refresh and customize
    // buttons.
    podContainerActions.appendChild(helpFragment);
  }

  // ___________________________________________________________________________
  private void addCustomizeButton(DocumentFragment fragment,
    RendererContext context, Element buttonContainer) throws ClientException,
    DataAccessException {
    String buttonID = "customizeButton";
    String buttonTitleKey = "button.customize";
    // Two classes; closed-console marks the initial state of the console toggle.
    String buttonCSSClass = "customize-button closed-console";
    Scripts customizebuttonevent = Scripts.CustomizeButtonEvent;

    Element button =
      createIconButton(fragment, context, buttonTitleKey, buttonCSSClass,
        customizebuttonevent);
    // Replaces the generated unique id with a fixed one.
    button.setAttribute("id", buttonID);

    String[] images = {
        RendererUtils.getActualPathToResource("../Images/settings--20-enabled.svg"),
        RendererUtils.getActualPathToResource("../Images/settings--20-enabled.svg") };

    createButtonImageElement(button, images[0], defaultIcon);
    createButtonImageElement(button, images[1], hoverIcon);

    buttonContainer.appendChild(button);
  }

  // ___________________________________________________________________________
  private Element createColumnInput(Field field, RendererContext context,
    DocumentFragment fragment, int columnIdx) throws ClientException {

    /*
     * col is a simple string. A plain field is used only to register the
     * form item id for the column's sequence.
     */
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // Target path gets a "col" step with the 0-based column index, so each column maps to its own
    // target.
    fBuilder.setTargetPath(field.getBinding()
      .getTargetPath()
      .extendPath("col", String.valueOf(columnIdx)));

    try {
      // A missing SVR_STRING domain is rethrown as a ClientException.
      fBuilder.setDomain(context.getDomain("SVR_STRING"));
    } catch (DomainException e) {
      throw new ClientException(-132000, e);
    }

    // Registers the form item under the name DNDCol plus the index, e.g. DNDCol0 for the first
    // column, and returns the id used on the hidden input.
    String colId =
      context.addFormItem((Field) fBuilder.getComponent(), "DNDCol"
        + columnIdx, null);

    Element colInput = newElement(fragment, "input");
    colInput.setAttribute("id", colId);
    colInput.setAttribute("name", colId);
    colInput.setAttribute("type", "hidden");

    // The index goes in unquoted and the id quoted, e.g. column 0 gives uw.registerColumn(0,
    // '<colId>');.
    String script = getScript(Scripts.RegisterColumn,
      String.valueOf(columnIdx), colId);
    context.includeScripts("text/javascript", new String[] { script });

    return colInput;
  }

  // ___________________________________________________________________________
  private void addButtonEvents(Element button, Scripts script,
    String... args) {
    // The same script is set on all nine events; it passes this and event, so one client handler
    // receives every event type.
    button.setAttribute("onClick", getScript(script, args));
    button.setAttribute("onKeyUp", getScript(script, args));
    button.setAttribute("onMouseUp", getScript(script, args));
    button.setAttribute("onKeyDown", getScript(script, args));
    button.setAttribute("onMouseDown", getScript(script, args));
    button.setAttribute("onFocus", getScript(script, args));
    button.setAttribute("onMouseOver", getScript(script, args));
    button.setAttribute("onBlur", getScript(script, args));
    button.setAttribute("onMouseOut", getScript(script, args));
  }

  // ___________________________________________________________________________
  private String getScript(Enum<Scripts> scriptName, String... args) {

    // Compares against each constant in turn; an unmatched value returns an error text rather than
    // throwing. Scripts that read args index them without a length check, so callers must pass the
    // required arguments.
    if (scriptName.equals(Scripts.CancelButtonEvent)) {
      return "uw.processButtonEvent(this, event,\"cancelCustomizePanel\");";
    } else if (scriptName.equals(Scripts.SaveButtonEvent)) {
      return "uw.processButtonEvent(this, event,\"savePage\");";
    } else if (scriptName.equals(Scripts.CustomizeButtonEvent)) {
      return "uw.processButtonEvent(this, event,\"openCustomizePanel\");";
    } else if (scriptName.equals(Scripts.ResetButtonEvent)) {
      // The target id is wrapped in a one-element array, e.g. id "x" gives ['x'] after the
      // pageReset action name.
      return "uw.processButtonEvent(this, event,\"" + PageReset + "\", ['" + args[0] + "']);";
    } else if (scriptName.equals(Scripts.RegisterColumn)) {
      return "uw.registerColumn(" + args[0] + ", '" + args[1] + "');";
    } else if (scriptName.equals(Scripts.OnLoad)) {
      return "dojo.addOnLoad(uw.init);";
    } else if (scriptName.equals(Scripts.DefaultRecord)) {
      // Declares a page-level variable, e.g. a default record abc gives var jsDefaultRecord =
      // 'abc';, which relies on the escaping done before the call.
      return "var jsDefaultRecord = '" + args[0] + "';";
    } else if (scriptName.equals(Scripts.PageRefresh)) {
      return "uw.processButtonEvent(this, event,\"pageRefresh\");";
    } else if (scriptName.equals(Scripts.RemovePageMask)) {
      // Removes the node with the given id once Dojo has loaded, and does nothing if the node is
      // already gone.
      return "dojo.addOnLoad(" + "function() { "
        + " var node = document.getElementById('" + args[0] + "');"
        + "  if (node) {" + "    node.parentNode.removeChild(node);" + "  }" + "});";
    }
    // default return in case caller invoked with invalid request
    return "Error: Unknown Script request in "
      + this.getClass().getCanonicalName();
  }

  // ___________________________________________________________________________
  private Element newElement(DocumentFragment fragment, String tagName) {
    // Created from the fragment's owner document and not yet attached; every caller appends the
    // result itself.
    return fragment.getOwnerDocument().createElement(tagName);
  }
}
