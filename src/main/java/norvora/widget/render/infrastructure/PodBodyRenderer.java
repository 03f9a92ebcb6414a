package norvora.widget.render.infrastructure;

import norvora.omega3.request.RequestUtils;
import norvora.omega3.util.CDEJResources;
import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.domain.DomainException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;
import norvora.widget.render.CEF.Utils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Renders a Pod.
 */
public class PodBodyRenderer extends AbstractComponentRenderer {

  /**
   * Path to the secure URLs username information.
   */
  protected static final Path SECURE_URL_USERNAME_INFO =
    ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath("session",
      "secureURLsUsernameInfo");

  private static final String TOGGLE_EXPAND_BUTTON_ALT_KEY =
    "button.toggle.expand.alt";

  private static final String TOGGLE_COLLAPSE_BUTTON_ALT_KEY =
    "button.toggle.collapse.alt";

  private static final String FILTER_EXPAND_BUTTON_ALT_KEY =
    "button.filter.expand.alt";

  private static final String FILTER_COLLAPSE_BUTTON_ALT_KEY =
    "button.filter.collapse.alt";

  private static final String FILTER_BUTTON_ALT_KEY = "button.filter.alt";

  private static final String CLOSE_BUTTON_ALT_KEY = "button.close.alt";

  private static final String CANCEL_BUTTON_KEY = "button.cancel";

  private static final String SAVE_BUTTON_KEY = "button.save";

  private static final String INF_RESOURCE_PROPERTY_FILE =
    "norvora.widget.render.infrastructure.i18n.Pods";

  /**
   * Concatenated as a single space between the title and each alt text.
   */
  private final Character space = ' ';

  /** The file path to the pod text resource */
  private static final String POD_INF_RESOURCE_FILE_PATH =
    "norvora.widget.render.infrastructure.i18n.Pods";

  private static final String DEFAULT_HOME_PAGE_LINK_TEXT =
    "pods.homepage.defaulttext";

  private static final String NO_CONTENT_LABEL = "pods.nocontent";

  /** The path to the general resources within the data. */
  private static final String POD_RESOURCE_FILE_PATH = "@textresource";

  /**
   * The path within the data to get the title text for the pod.
   */
  private static final String CONFIG_DATA_TITLE_TEXT_PATH =
    "config/data/title/@text";

  /**
   * The path within the data to get the home page text for the pod.
   */
  private static final String CONFIG_DATA_HOME_PAGE_TEXT_PATH =
    "config/data/homePage/@text";

  /**
   * The path within the data to get the home page url for the pod.
   */
  private static final String CONFIG_DATA_HOME_PAGE_URL_PATH =
    "config/data/homePage/@url";

  private static final String POD_HOME_IMAGE_DISPLAY =
    "pods.podbody.homeimagedisplay";

  /**
   * {@inheritDoc}
   */
  public void render(final Component component,
    final DocumentFragment fragment, final RendererContext context,
    final RendererContract contract) throws ClientException,
      DataAccessException, PlugInException {

    // Runs on every render so that CEFUtils.js is available to the enterKeyPress handler in the
    // home link markup.
    initialize(context);

    // The component must be a Field; any other type throws ClassCastException.
    final Field field = (Field) component;

    // Get the pod ID from the field data.
    final String id = context.getDataAccessor().get(
      field.getBinding().getSourcePath().extendPath("@id"));

    // Get the text resource I18n key from the field data.
    final String textResource = context.getDataAccessor().get(
      field.getBinding().getSourcePath().extendPath(POD_RESOURCE_FILE_PATH));

    // Get the path to the pod resource.
    final Path textPath =
      ClientPaths.GENERAL_RESOURCES_PATH.extendPath(textResource);

    String title = null;

    String podTitlePropertyName;
    // When the resource path has no segments, no lookup is tried and title stays null.
    if (textPath.size() != 0) {
      // Look up the i18n key for the pods title.
      podTitlePropertyName = null;
      // Reset here so the catch block can fall back to the title key. If the key lookup itself
      // fails, title stays null.
      try {
        podTitlePropertyName =
          context
            .getDataAccessor()
            .get(
              field.getBinding().getSourcePath()
                .extendPath(CONFIG_DATA_TITLE_TEXT_PATH));

        title = context.getDataAccessor().get(
          textPath.extendPath(podTitlePropertyName));
      } catch (final DataAccessException e) {

        // No text resource found. Use the title code as the title.
        title = podTitlePropertyName;
      }
    }

    // Get the css class.
    final String cssClass = context.getDataAccessor().get(
      field.getBinding().getSourcePath().extendPath("@cssclass"));

    // Get the pod's column.
    final String column = (String) field.getParameters().get("column");

    // Get the locked 'true'/'false' value.
    final String locked = (String) field.getParameters().get("locked");

    // Get the 'true'/'false' lazyLoad
    final String lazyLoad =
      (String) field.getParameters().get("lazyLoad");

    // Settings go in before the body, so they appear first inside the pod div.
    final Node pod = createPod(fragment, context, id, title, cssClass,
      column, locked, lazyLoad);

    final Node settings =
      createPodSettings(fragment, context, contract, field, id);

    // Null when the pod has no pod-setting entries, so only pods with settings get the settings
    // div.
    if (settings != null) {
      pod.appendChild(settings);
    }

    final Element body =
      createPodBody(fragment, context, contract, field, id);

    pod.appendChild(body);

    // The pod is added to the output only once settings and body are fully built.
    fragment.appendChild(pod);

  }

  /**
   * Returns a node containing the markup for a pod and associated settings.
   *
   * @param fragment The DocumentFragment.
   * @param context The RendererContext.
   * @param id The Pod ID.
   * @param title The Pod Title.
   * @param cssClass The Pod CSS Class.
   * @param column The Pod Column.
   * @param locked The Pod Locked.
   * @param lazyLoad The Pod lazyLoad
   * @return The Pod Node.
   */
  private Node createPod(final DocumentFragment fragment,
    final RendererContext context, final String id, String title,
    final String cssClass, final String column, final String locked,
    final String lazyLoad) {

    // Each alt text stays empty unless every lookup below succeeds. One missing key stops the
    // block, so no text gets the title prefix.
    String closeButtonAltText = new String();
    String toggleExpandButtonAltText = new String();
    String toggleCollapseButtonAltText = new String();
    String filterExpandButtonAltText = new String();
    String filterCollapseButtonAltText = new String();

    try {
      closeButtonAltText = getProperty(context, CLOSE_BUTTON_ALT_KEY);
      filterExpandButtonAltText =
        getProperty(context, FILTER_EXPAND_BUTTON_ALT_KEY);
      filterCollapseButtonAltText =
        getProperty(context, FILTER_COLLAPSE_BUTTON_ALT_KEY);
      toggleExpandButtonAltText =
        getProperty(context, TOGGLE_EXPAND_BUTTON_ALT_KEY);
      toggleCollapseButtonAltText =
        getProperty(context, TOGGLE_COLLAPSE_BUTTON_ALT_KEY);
      // With title "Inbox" and close text "Close", the result is "Inbox Close". The title is the
      // unwrapped one, since bidi embedding is applied further down.
      closeButtonAltText = title + space + closeButtonAltText;
      toggleExpandButtonAltText = title + space + toggleExpandButtonAltText;
      toggleCollapseButtonAltText =
        title + space + toggleCollapseButtonAltText;
      filterExpandButtonAltText = title + space + filterExpandButtonAltText;
      filterCollapseButtonAltText =
        title + space + filterCollapseButtonAltText;
    } catch (DataAccessException e) {
      // Do nothing. Keep going.
    }

    // Create the div for the pod.
    final Element podDiv = fragment.getOwnerDocument().createElement("div");

    // Add the pod id.
    podDiv.setAttribute("id", id);
    // If the pod should be lazy loaded, don't add the dojo type attribute.
    if (!lazyLoad.equalsIgnoreCase("true")) {
      // lazyLoad must not be null: a missing parameter throws NullPointerException here. Without
      // dojoType, the client does not turn the div into a Pod widget at parse time.
      podDiv.setAttribute("dojoType", "norvora.cefwidgets.pods.Pod");
    }
    podDiv.setAttribute("dndType", "Pod");
    podDiv.setAttribute("toggleable", "true");
    podDiv.setAttribute("closable", "true");

    // Any value other than "true", ignoring case, unlocks dragging. A null value throws
    // NullPointerException.
    if (locked.equalsIgnoreCase("true")) {
      podDiv.setAttribute("dragRestriction", "true");
    } else {
      podDiv.setAttribute("dragRestriction", "false");
    }

    // Add the pods cssclass styling to the div.
    podDiv.setAttribute("class", cssClass + " pod-styling");

    // Add properties to show/hide text.
    podDiv.setAttribute("podCloseButtonAltText", closeButtonAltText);
    podDiv.setAttribute("podToggleExpandButtonAltText",
      toggleExpandButtonAltText);
    podDiv.setAttribute("podToggleCollapseButtonAltText",
      toggleCollapseButtonAltText);
    podDiv.setAttribute("podFilterExpandButtonAltText",
      filterExpandButtonAltText);
    podDiv.setAttribute("podFilterCollapseButtonAltText",
      filterCollapseButtonAltText);

    // Only the title attribute gets the bidi embedding; the alt texts above were already built.
    if (BidiUtils.isBidi()) {
      title = BidiUtils.addEmbedingUCC(title);
    }
    podDiv.setAttribute("title", title);

    // To attach this with a column, we give the right
    // id to know which column to take it.
    podDiv.setAttribute("column", column);

    return podDiv;
  }

  /**
   * If the pod configuration for the pod has entries, a Node is created which
   * contains a the settings for the pod.
   *
   * @param fragment The DocumentFragment.
   * @param context The RendererContext.
   * @param contract The RendererContract.
   * @param field The Pod Field.
   * @param podID The Pod ID.
   * @throws DataAccessException
   * @throws PlugInException
   * @throws ClientException
   * @throws DomainException
   */
  private Node createPodSettings(final DocumentFragment fragment,
    final RendererContext context, final RendererContract contract,
    final Field field, final String podID)
      throws ClientException, DataAccessException, PlugInException,
      DomainException {


    final Path podSettingsPath = field.getBinding().getSourcePath()
      .extendPath("config/data/pod-settings");

    final Path podSettingPath =
      podSettingsPath.extendPath("pod-setting[]");

    // Count the number of pod settings.
    final int count = context.getDataAccessor().count(podSettingPath);

    // If the pod has settings, create them.
    Element podSettings = null;
    if (count > 0) {
      // The same name goes on the settings div, on the field parameter and into the cancel script,
      // so all three must agree. Pod "news" gives "news_PortletSettings".
      final String portletSettingsName = podID + "_PortletSettings";
      podSettings = fragment.getOwnerDocument().createElement("div");
      podSettings.setAttribute("dojoType",
        "norvora.cefwidgets.pods.PodSettings");
      podSettings.setAttribute("name", portletSettingsName);

      // A separate builder copied from the field, so overriding ID and source path does not touch
      // the original field.
      final FieldBuilder fieldBuilder =
        ComponentBuilderFactory.createFieldBuilder();
      fieldBuilder.copy(field);
      fieldBuilder.setID(podID);
      // The Domain will render the fields from the settings path.
      fieldBuilder.setSourcePath(podSettingsPath);
      // Set the portlet Settings name parameter.
      fieldBuilder.setParameter("portletSettingsName", portletSettingsName);

      // Get the domain style to render the fields.
      Utils.readDomainStyle(context, fieldBuilder, podSettingsPath);

      // Create the document fragment that'll contain the settings.
      final DocumentFragment podSettingsGroup =
        fragment.getOwnerDocument().createDocumentFragment();

      // Get the text resource I18n key from the field data.
      final String podTextResource =
        context.getDataAccessor().get(field.getBinding().getSourcePath()
          .extendPath(POD_RESOURCE_FILE_PATH));
      // Set the parameter to pass to the domains.
      fieldBuilder.setParameter("ResourcePath", podTextResource);

      // Create the Fields.
      context.render(fieldBuilder.getComponent(), podSettingsGroup,
        contract.createSubcontract());

      // Get the text to display on the save button.
      final String saveTitle = getProperty(context, SAVE_BUTTON_KEY);

      // Get the text to display on the cancel button.
      final String cancelTitle = getProperty(context, CANCEL_BUTTON_KEY);

      final String targetPath = "pod/config/" + podID;
      final String resetLabel = (String) field.getParameters().get("LABEL");
      // The returned ID is used as the hidden input's id and name and is passed to the save
      // script. That is how the save reaches the form item registered for "pod/config/<podID>".
      final String targetID = context.addFormItem(field, resetLabel,
        targetPath);

      // Create the input field.
      final Element inputField = fragment.getOwnerDocument().createElement(
        "input");

      inputField.setAttribute("type", "hidden");
      inputField.setAttribute("id", targetID);
      inputField.setAttribute("name", targetID);
      // Starts as "false". The client side reads this flag to tell whether the pod configuration
      // was edited.
      inputField.setAttribute("value", "false");
      inputField.setAttribute("title", "edit_Pod");

      // Create the save button.
      // Create the control for the settings modes.
      final Element portletControlsSaveButton =
        fragment.getOwnerDocument().createElement("div");
      portletControlsSaveButton.setAttribute("id",
        "portletControlsSaveButton_" + podID);
      portletControlsSaveButton.setAttribute("class",
        "filter-button save");
      // Make the div selectable.
      portletControlsSaveButton.setAttribute("tabindex", "0");

      // Add the events.
      final String saveScript =
        "uw.processButtonEvent(this, event,\"invokePodSave\",[\"" + targetID
          + "\"]);";

      addButtonEvents(portletControlsSaveButton, saveScript);

      // Add on the button appearance.
      // Create the first element for the default filter button.
      final Element saveButtonLeft =
        fragment.getOwnerDocument().createElement("div");
      saveButtonLeft.setAttribute("class", "podcontrol-button-left");
      // Nesting is left > right > center > text; the button styles rely on this order.
      portletControlsSaveButton.appendChild(saveButtonLeft);

      final Element saveButtonRight =
        fragment.getOwnerDocument().createElement("div");
      saveButtonRight.setAttribute("class", "podcontrol-button-right");
      saveButtonLeft.appendChild(saveButtonRight);

      final Element saveButtonCenter =
        fragment.getOwnerDocument().createElement("div");
      saveButtonCenter.setAttribute("class", "podcontrol-button-center");

      // Add the text.
      final Node portletControlsSaveButtonText =
        fragment.getOwnerDocument().createTextNode(saveTitle);
      saveButtonCenter.appendChild(portletControlsSaveButtonText);
      saveButtonRight.appendChild(saveButtonCenter);

      // Create the cancel button.
      // Create the control for the settings modes.
      final Element portletControlsCancelButton =
        fragment.getOwnerDocument().createElement("div");
      portletControlsCancelButton.setAttribute("id",
        "portletControlsCancelButton_" + podID);
      portletControlsCancelButton.setAttribute("class",
        "filter-button cancel");
      // Make the div selectable.
      portletControlsCancelButton.setAttribute("tabindex", "0");

      // Add the events.
      final String cancelScript =
        "uw.processButtonEvent(this, event,\"cancelPodConfig\",[\""
          + portletSettingsName + "\"]);";

      addButtonEvents(portletControlsCancelButton, cancelScript);

      // Add on the button appearance.
      // create the first element for the default filter button
      final Element cancelButtonLeft =
        fragment.getOwnerDocument().createElement("div");
      cancelButtonLeft.setAttribute("class", "podcontrol-button-left");
      portletControlsCancelButton.appendChild(cancelButtonLeft);

      final Element cancelButtonRight =
        fragment.getOwnerDocument().createElement("div");
      cancelButtonRight.setAttribute("class", "podcontrol-button-right");
      cancelButtonLeft.appendChild(cancelButtonRight);

      final Element cancelButtonCenter =
        fragment.getOwnerDocument().createElement("div");
      cancelButtonCenter.setAttribute("class", "podcontrol-button-center");

      // Add the text.
      final Node portletControlsCancelButtonText =
        fragment.getOwnerDocument().createTextNode(cancelTitle);
      cancelButtonCenter.appendChild(portletControlsCancelButtonText);
      cancelButtonRight.appendChild(cancelButtonCenter);

      final Element portletControls =
        fragment.getOwnerDocument().createElement("span");
      portletControls.setAttribute("id", "portletControls");
      portletControls.setAttribute("class", "portlet-controls");
      // Cancel comes before save in the markup, which fixes their visual order.
      portletControls.appendChild(portletControlsCancelButton);
      portletControls.appendChild(portletControlsSaveButton);

      // The settings render must yield at least one node, because the controls are appended inside
      // its first child rather than beside the rendered fields.
      podSettingsGroup.getFirstChild().appendChild(portletControls);

      // Add the settings to the div.
      podSettings.appendChild(podSettingsGroup);

      // Add the input field.
      podSettings.appendChild(inputField);
    }

    return podSettings;
  }

  /**
   * Get individual translated strings.
   *
   * @param context The RendererContext.
   * @param propertyKey The key of the required i18n string.
   * @return String The i18n string
   * @throws DataAccessException
   *
   */
  private String getProperty(final RendererContext context,
    final String propertyKey)
      throws DataAccessException {
    // Always reads from the shared Pods bundle, never from the pod's own textresource. A missing
    // key throws DataAccessException.
    final Path textPath = ClientPaths.GENERAL_RESOURCES_PATH
      .extendPath(INF_RESOURCE_PROPERTY_FILE);
    return context.getDataAccessor().get(textPath.extendPath(propertyKey));
  }

  /**
   * Returns a Node containing the markup for a pod home page link.
   *
   * @param fragment The DocumentFragment.
   * @param context The RendererContext.
   * @param field The Pod Field.
   * @return The pod home page link Node.
   * @throws DataAccessException
   */
  private Node createHomePageLink(final DocumentFragment fragment,
    final RendererContext context, final Field field)
      throws DataAccessException {

    Element homePage = null;

    // Read the text and url for the link.
    final String homePageLinkKey =
      context.getDataAccessor().get(field.getBinding().getSourcePath()
        .extendPath(CONFIG_DATA_HOME_PAGE_URL_PATH));

    // If a link has been defined create the home page link.
    if (homePageLinkKey.length() > 0) {
      String homePageLink = lookupTextResource(context, field,
        POD_RESOURCE_FILE_PATH, homePageLinkKey);
      // If no text resource holds the key, the key itself is used as the literal URL.
      if (homePageLink == null) {
        homePageLink = homePageLinkKey;
      }

      // The URL gets the session's secure-URL token added, or replaced if one is already present.
      homePageLink =
        RequestUtils.replaceOrAddURLHashToken(homePageLink,
          (String) context.getDataAccessor()
            .getRaw(SECURE_URL_USERNAME_INFO));

      String homePageLinkText = null;

      final String homePageLinkTextKey =
        context.getDataAccessor().get(field.getBinding().getSourcePath()
          .extendPath(CONFIG_DATA_HOME_PAGE_TEXT_PATH));

      // Does the link's i18n key exist in the Pod's properties?
      homePageLinkText = lookupTextResource(context, field,
        POD_RESOURCE_FILE_PATH, homePageLinkTextKey);
      // Falls back to the shared Pods bundle. Unlike the pod lookup, this throws
      // DataAccessException if the default key is missing too.
      if (homePageLinkText == null) {

        // Does the link's i18n key exist in the default Pod properties?
        homePageLinkText =
          getProperty(context, DEFAULT_HOME_PAGE_LINK_TEXT);
      }
      homePage = fragment.getOwnerDocument().createElement("div");
      homePage.setAttribute("class", "pod-home-link");

      final Element homePageSpan =
        fragment.getOwnerDocument().createElement("span");

      // Make the span tabbable.
      homePageSpan.setAttribute("tabindex", "0");

      // Add on-mouse-over event to span.
      homePageSpan.setAttribute("onMouseOver",
        "dojo.addClass(this.parentNode,'hover');");
      homePageSpan.setAttribute("onfocus",
        "dojo.addClass(this.parentNode,'hover');");

      // Add on-mouse-out event to span.
      homePageSpan.setAttribute("onmouseout",
        "dojo.removeClass(this.parentNode,'hover');");
      homePageSpan.setAttribute("onblur",
        "dojo.removeClass(this.parentNode,'hover');");

      // Add onKeyPress event
      homePageSpan
        .setAttribute(
          "onkeypress",
          "if(CEFUtils.enterKeyPress(event)) {require([\"norvora/util/Navigation\"], function(nav) {nav.goToUrl('"
            + homePageLink + "');})}");

      homePage.appendChild(homePageSpan);

      // Create the link to the homepage.
      final Element linkText =
        fragment.getOwnerDocument().createElement("a");

      // In bidi mode the text goes in a span node rather than as plain text.
      if (BidiUtils.isBidi()) {
        BidiUtils.appendSpanNode(linkText, homePageLinkText);
      } else {
        HTMLUtils.appendText(linkText, homePageLinkText);
      }
      linkText.setAttribute("href", homePageLink);
      linkText.setAttribute("class", "pod-home-link-text");
      // Both anchors are kept out of the tab order, so the span (tabindex 0) is the single focus
      // stop and handles Enter itself.
      linkText.setAttribute("tabindex", "-1");

      homePageSpan.appendChild(linkText);

      final String displayHomeImage =
        CDEJResources.getApplicationDataProperty(POD_HOME_IMAGE_DISPLAY);
      // Boolean.valueOf gives false for null or for any value other than "true", ignoring case, so
      // the image is shown only on an explicit "true".
      final boolean display = Boolean.valueOf(displayHomeImage);

      if (display) {
        // Create the image link to the homepage.
        final Element linkImage =
          fragment.getOwnerDocument().createElement("a");
        // The non-breaking space gives the image anchor some content to carry its CSS background.
        // The aria-label gives it an accessible name.
        HTMLUtils.appendNbsp(linkImage);
        linkImage.setAttribute("href", homePageLink);
        linkImage.setAttribute("class", "pod-home-link-image");
        linkImage.setAttribute("tabindex", "-1");
        linkImage.setAttribute("aria-label", homePageLinkText);
        homePageSpan.appendChild(linkImage);
      }

    }
    return homePage;
  }

  /**
   * Create the body of the pod.
   *
   * @param fragment
   *          The DocumentFragment.
   * @param context
   *          The RendererContext.
   * @param contract
   *          The RendererContract.
   * @param field
   *          The Pod Field.
   * @param id
   *          The Pod ID.
   * @return The pod body element.
   * @throws DataAccessException
   * @throws PlugInException
   * @throws ClientException
   */
  private Element createPodBody(final DocumentFragment fragment,
    final RendererContext context, final RendererContract contract,
    final Field field, String id)
      throws ClientException, DataAccessException, PlugInException {
    // Create the data path for PodBody.
    final Path podDataPath =
      field.getBinding().getSourcePath().extendPath("data");

    // Create fieldBuilder to build the field.
    final FieldBuilder fieldBuilder =
      ComponentBuilderFactory.createFieldBuilder();
    // Copied so the body keeps the pod's parameters while taking a new source path.
    fieldBuilder.copy(field);

    fieldBuilder.setID(id);
    /*
     * Create the body.
     */
    final Element bodydiv = fragment.getOwnerDocument().createElement("div");
    // Pod "news" gives body id "news_body".
    bodydiv.setAttribute("id", id + "_body");
    bodydiv.setAttribute("class", "pod-body");

    // An empty result means no domain style is configured for the data path, so the no-content
    // text is shown instead.
    final String podDataDomainResult =
      Utils.readDomainStyle(context, fieldBuilder, podDataPath);

    // Read the domain results.
    if (podDataDomainResult.length() > 0) {
      // Set only when content is rendered, so the domain can link its markup back to the pod.
      fieldBuilder.setParameter("podID", id);
      // Render the fields associated with the domain style.
      fieldBuilder.setSourcePath(podDataPath);

      // Set target path
      this.setTargetPath(fieldBuilder, context, field, podDataPath);

      // Render the pod content; any failure is shown as an error in the pod
      // body instead of failing the whole page.
      final DocumentFragment podBodyFragment =
        fragment.getOwnerDocument().createDocumentFragment();

      // Content rendered before a failure stays in the fragment, and the error div follows it.
      try {
        context.render(fieldBuilder.getComponent(), podBodyFragment,
          contract.createSubcontract());
      } catch (final ClientException e) {
        e.printStackTrace();
        createErrorContent(podBodyFragment, e.getLocalizedMessage());
      } catch (final DataAccessException e) {
        e.printStackTrace();
        createErrorContent(podBodyFragment, e.getLocalizedMessage());
      } catch (final PlugInException e) {
        e.printStackTrace();
        createErrorContent(podBodyFragment, e.getLocalizedMessage());
      } catch (final Exception e) {
        // Unexpected exceptions get a generic message with the pod id and no stack trace. The
        // declared types above print their trace and show their localized message.
        final String exception =
          "The Pod with id '" + id + "' has failed. "
            + "An unexpected error occurred. See logs for error trace.";
        createErrorContent(podBodyFragment, exception);
      }

      bodydiv.appendChild(podBodyFragment);
    } else {

      // Throws DataAccessException if the shared bundle lacks the no-content key.
      final String noContentText = getProperty(context, NO_CONTENT_LABEL);
      bodydiv.appendChild(fragment.getOwnerDocument()
        .createTextNode(noContentText));
    }

    // Render the home page link.
    final Node homePageLink = createHomePageLink(fragment, context, field);
    if (homePageLink != null) {
      bodydiv.appendChild(homePageLink);
    }

    return bodydiv;
  }

  /**
   * Create the error in the body of the pod, if errors occur.
   *
   * @param podBodyFragment
   *          The DocumentFragment to which the error markup will be added.
   * @param exception The error message to display.
   */
  private void createErrorContent(final DocumentFragment podBodyFragment,
    final String exception) {
    final Element error = podBodyFragment.getOwnerDocument().createElement(
      "div");
    error.setAttribute("class", "pod-error");
    // setTextContent stores the message as text, so markup in it is not parsed.
    error.setTextContent(exception);
    podBodyFragment.appendChild(error);
  }

  private void initialize(final RendererContext context) {

    // Add scripts CDEJ/jscript/CEFUtils.js This file provides wrapper
    // methods for the client side CEF utility methods.
    context.includeScriptURIs("text/javascript",
      new String[] { "../CDEJ/jscript/CEFUtils.js" });
  }

  /**
   * Returns the resource associated with the resourcePath
   * Note this method returns null if the resource does not exist.
   *
   * @param context The context.
   * @param field The field.
   * @param resourcePath The pod resource evaluation.
   * @param key The key of the text to look up.
   * @return The text, or null if it does not exist.
   * @throws DataAccessException
   */
  private String lookupTextResource(final RendererContext context,
    final Field field, final String resourcePath, final String key)
      throws DataAccessException {
    // Get the text resource for the key.
    final String textResource =
      context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath(resourcePath));

    // Get the path to the data.
    final Path textPath =
      ClientPaths.GENERAL_RESOURCES_PATH.extendPath(textResource);

    // Get the required text from the data.
    String value = null;
    // Only a missing key yields null here. A failure reading the pod's textresource value above
    // still propagates.
    try {
      value = context.getDataAccessor().get(textPath.extendPath(key));
    } catch (final DataAccessException e) {
      // Do nothing. Keep going.
    }

    return value;
  }

  /**
   * Adds a script to a button for a number of different events.
   *
   * @param button The Node to add the script.
   * @param script The script to add.
   */
  private void addButtonEvents(final Element button, final String script) {

    // The same script runs for every pointer, key and focus event. The handler receives the event
    // and decides what to do with it.
    button.setAttribute("onClick", script);
    button.setAttribute("onKeyUp", script);
    button.setAttribute("onMouseUp", script);
    button.setAttribute("onKeyDown", script);
    button.setAttribute("onMouseDown", script);
    button.setAttribute("onFocus", script);
    button.setAttribute("onMouseOver", script);
    button.setAttribute("onBlur", script);
    button.setAttribute("onMouseOut", script);
    button.setAttribute("onKeyPress", script);
  }
}
