/*
 * Turns a bound link field into an HTML anchor element that is appended to the given fragment.
 * render reads every link setting from the data accessor under the field's source path plus
 * "link", and builds the href first. Links starting with "http" get only their configured params;
 * all others also get o3ctx and a __o3rpu return page. The URL then passes through RequestUtils
 * with the session username info. The private helpers resolve title, aria-label, display text and
 * image labels from resource files or message domains, and build popup or modal click scripts. As
 * side effects, the context can gain included scripts and a page-scoped list-controls flag.
 */
package norvora.widget.render.CEF;

import norvora.omega3.request.RequestUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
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
import norvora.widget.render.infrastructure.AbstractComponentRenderer;
import norvora.widget.render.utils.WidgetHelper;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a
 * <code>Link</code>
 * field.
 */
public class LinkRenderer extends AbstractComponentRenderer {

  /**
   * Page-scoped attribute read in render; when it holds a non-empty value, that value becomes the
   * anchor's data-control attribute.
   */
  final static Path CURRENT_LIST_ID = ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath(new String[] {
    "page", "currentListId"
  });

  /**
   * Page-scoped flag that render sets to "true" whenever it ties the anchor to a list control
   * through CURRENT_LIST_ID.
   */
  final static Path HAS_LIST_CONTROLS = ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath(new String[] {
    "page", "hasListControls"
  });

  /**
   * Session-scoped value passed to RequestUtils.replaceOrAddURLHashToken together with the
   * finished href.
   */
  protected final static Path SECURE_URL_USERNAME_INFO = ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath(new String[] {
    "session", "secureURLsUsernameInfo"
  });

  /**
   * {@inheritDoc}
   */
  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {
    // The component is cast without a check, so render only works for components that are Field
    // instances.
    Field field = (Field) component;
    // This builder is only used when the display text has a domain, to render it as a message.
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // Every link setting below is read relative to this path, e.g. "link/@pageID" or
    // "link/@popup".
    Path linkPath = field.getBinding().getSourcePath().extendPath(
      new String[] {
        "link"
      });
    StringBuffer link = new StringBuffer();
    link.append(context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "@pageID"
      })));
    // The position is measured on the bare page ID, before any parameters are added, so it decides
    // whether the first added pair starts with "?" or "&".
    int qmIndex = link.indexOf("?");

    // if the link does not start with http then it is a local link
    // add the Cúram specific parameters o3ctx and __o3rpu
    if (link.toString().startsWith("http")) {
      String params = getParamsString(field, context);
      if (params.length() != 0) {
        if (qmIndex == -1) {
          link.append("?" + params);
        } else {
          link.append("&" + params);
        }
      }
    } else {
      // For a local page ID such as "Page.do" with one param a=1, the result is
      // "Page.do?o3ctx=4096&a=1&__o3rpu=" followed by the current page URI.
      link.append(getNorvoraParamsString(field, context, linkPath, qmIndex));
    }

    // The buffer is replaced with the rewritten URL, so the href and any modal script built later
    // both use the rewritten form.
    link = new StringBuffer(RequestUtils.replaceOrAddURLHashToken(
      link.toString(),
      (String) context.getDataAccessor().getRaw(SECURE_URL_USERNAME_INFO)));

    String linkId = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "@id"
      }));

    String resourceFile = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "@textresource"
      }));

    String cssClass = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "@cssclass"
      }));

    // The anchor is created from the fragment's owner document so that it can be appended to the
    // fragment at the end.
    Element a = fragment.getOwnerDocument().createElement("a");
    a.setAttribute("id", linkId);
    // The "ac" class is always present; the configured CSS class follows it, so an empty cssclass
    // gives "ac ".
    a.setAttribute("class", "ac " + cssClass);
    a.setAttribute("href", link.toString());

    // This is for list control integration.
    // We stash the pager ID in a well known location
    String currentListID = (String) context.getDataAccessor().getRaw(
      CURRENT_LIST_ID);
    // A null or empty list ID leaves the anchor without data-control and leaves the flag
    // untouched.
    if (currentListID != null && !currentListID.equals("")) {
      a.setAttribute("data-control", currentListID);
      context.getDataAccessor().set(HAS_LIST_CONTROLS, "true");
    }

    // handle the link's tab index attribute - default to 0
    String tabIndex = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "@tabIndex"
      }));

    // Zero keeps the link in the natural tab order; a non-empty configured value replaces it on
    // the next lines.
    a.setAttribute("tabindex", "0");

    if (tabIndex != null && tabIndex.length() != 0) {
      a.setAttribute("tabindex", tabIndex);
    }

    String popup = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "@popup"
      }));

    String modal = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "@modal"
      }));

    String onclick = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "@onclick"
      }));

    // Aria-label and title attributes can be plain text or a message so check whether content requires resolving,
    // retrieve content accordingly, and then set the attribute for the link.
    String linkTitleKey = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "titleText"
      }));
    String linkTitleDomain = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "titleText/@domain"
      }));

    String ariaLabelKey = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "ariaLabel"
      }));
    String ariaLabelDomain = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "ariaLabel/@domain"
      }));

    // The aria-label is resolved before the title; each call returns early when its key is empty,
    // leaving that attribute unset.
    setLocalisableTextForAttribute(ariaLabelKey, ariaLabelDomain, "aria-label",
      a, fragment, context, contract, linkPath);
    setLocalisableTextForAttribute(linkTitleKey, linkTitleDomain, "title", a,
      fragment, context, contract, linkPath);

    // Only "yes" or "true" in any letter case count as set; every other value, empty included,
    // means false.
    boolean openInModal = (modal.equalsIgnoreCase("yes") || modal.equalsIgnoreCase("true"));
    boolean openInNewWindow = (popup.equalsIgnoreCase("yes") || popup.equalsIgnoreCase("true"));

    // A custom onclick wins over the popup and modal settings, which are then not turned into a
    // script at all.
    if (onclick.length() > 0) {
      // Override click event only if custom onclick is present.
      a.setAttribute("onClick", onclick);

      // If the onclick is with call to openContextViewer() then the ContextViewerPopup js needs to be included.
      if (onclick.contains("openContextViewer")) {
        context.includeScriptURIs("text/javascript",
          new String[] {
            "../CDEJ/jscript/ContextViewerPopup.js"
          });
      }
    } else {
      // if a custom onclick function has not been provided, override the
      // default link/open behaviour when the link opens in a new window or a modal
      if (openInNewWindow || openInModal) {
        // The generated script stops the default navigation and opens the same href in a new
        // window or a modal dialog.
        a.setAttribute("onClick", createOnClickScript(context, link.toString(),
          linkPath, openInModal, openInNewWindow));
      }
    }

    // The presence of a domain attribute on displayText decides between rendering a message and
    // using plain or resource text.
    boolean localizableMessage = false;
    // check if a domain is specified for the link display text
    if (context.getDataAccessor().count(
      linkPath.extendPath(new String[] {
        "displayText/@domain"
      })) > 0) {
      localizableMessage = true;
    }

    String displayText = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "displayText"
      }));

    if (localizableMessage) {
      // if their is a domain then treat it as a message code
      fBuilder.setSourcePath(linkPath.extendPath(new String[] {
        "displayText"
      }));
      // The builder's domain and style are read from the displayText node, so the nested field
      // renders as a localized message.
      Utils.readDomainStyle(context, fBuilder,
        linkPath.extendPath(new String[] {
          "displayText"
        }));
      DocumentFragment fieldFragment = fragment.getOwnerDocument().createDocumentFragment();
      // The text is rendered into a separate fragment, and only its text content is put into the
      // anchor, so no markup from the nested render is kept.
      context.render(fBuilder.getComponent(), fieldFragment, contract.createSubcontract());
      WidgetHelper.getXmlString(fieldFragment);
      String text = fieldFragment.getTextContent();
      appendText(a, text);
    } else {
      // else if the is a text resource file. then treat is as a text resource code
      if (resourceFile != null && resourceFile.length() != 0) {

        // When the key cannot be resolved in the resource file, the raw displayText value is used
        // as the label.
        displayText = getLinkTextFromResourceFile(context, linkPath,
          displayText);
        appendText(a, displayText);
      } else {
        appendText(a, displayText);
      }
    }

    // The count decides how many indexed image entries the loop reads; with zero, the anchor
    // carries text only.
    int itemElementsCount = context.getDataAccessor().count(
      linkPath.extendPath(new String[] {
        "/image[]/@image"
      }));

    // Image indexes are 1-based, which is why applyIndex receives i starting at 1.
    for (int i = 1; i <= itemElementsCount; i++) {
      String linkImage = context.getDataAccessor().get(
        linkPath.extendPath(new String[] {
          "/image[]/@image"
        }).applyIndex(0, i, true));

      if (linkImage != null && linkImage.length() != 0) {
        // The image value is looked up as a key in the link's text resource file, and falls back
        // to the value itself.
        String image = getLinkImageFromResourceFile(context, linkPath,
          linkImage);
        Element img = fragment.getOwnerDocument().createElement("img");

        if (isAppInHighContrastMode(context)) {
          // For "Images/icons/edit.png" the split gives "Images/icons/" and "edit.png", so the
          // path becomes "Images/icons/highcontrast/edit.png"; with no slash, index 0 gives
          // "highcontrast/edit.png".
          int indexOfImageName = image.lastIndexOf('/') + 1;
          String folder = image.substring(0, indexOfImageName);
          String imageFile = image.substring(indexOfImageName, image.length());
          folder = folder + "highcontrast/";
          image = folder + imageFile;
        }

        // The "../" prefix makes the image path relative to the parent of the page's directory.
        img.setAttribute("src", "../" + image);
        // The alt text comes from the image's label key in the resource file, or else from its
        // altTextMessage.
        img.setAttribute("alt", getImageLabel(context, linkPath, linkImage,
          resourceFile, field, i));

        String linkImageStyling = context.getDataAccessor().get(
          field.getBinding().getSourcePath().extendPath(new String[] {
            "link/image[]/cssclass"
          }).applyIndex(0, i, true));

        // A class is only added when the image has a non-empty cssclass value.
        if (null != linkImageStyling && linkImage.length() != 0
          && !linkImageStyling.isEmpty()) {
          img.setAttribute("class", linkImageStyling);
        }

        a.appendChild(img);
      }
    }

    // The anchor is appended only after all attributes, text and images are in place.
    fragment.appendChild(a);
  }

  /**
   * Resolves an image key against the link's text resource file, under the general resources path.
   */
  private String getLinkImageFromResourceFile(RendererContext context,
    Path linkPath, String imageFileKey) throws DataAccessException {
    String linkImage = imageFileKey;

    String resourceFile = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "@textresource"
      }));

    Path resourceFilePath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(new String[] {
      resourceFile
    });

    // An unresolvable key is not an error here; the key is returned as the image path.
    try {
      linkImage = context.getDataAccessor().get(
        resourceFilePath.extendPath(new String[] {
          imageFileKey
        }));
    } catch (DataAccessException e) {
      // the key could not be resolved, keep the key itself
    }

    return linkImage;
  }

  /**
   * Resolves a display text key against the link's text resource file, returning the key unchanged
   * when the lookup fails.
   */
  private String getLinkTextFromResourceFile(RendererContext context,
    Path linkPath, String linkTextKey) throws DataAccessException {
    String linkText = linkTextKey;

    String resourceFile = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "@textresource"
      }));

    Path resourceFilePath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(new String[] {
      resourceFile
    });

    try {
      linkText = context.getDataAccessor().get(
        resourceFilePath.extendPath(new String[] {
          linkTextKey
        }));
    } catch (DataAccessException e) {
      // the key could not be resolved, keep the key itself
    }

    return linkText;
  }

  /**
   *
   * Private method which retrieves a link title from a message file in a
   * specified domain.
   */
  private String getLinkTitleFromMessageFile(RendererContext context,
    RendererContract contract, DocumentFragment fragment, Path linkPath,
    String linkTitleDomain) throws DataAccessException, ClientException,
    PlugInException {
    // The title is rendered as a field in the given domain, reading its value from titleText.
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    fBuilder.setDomain(context.getDomain(linkTitleDomain));
    fBuilder.setSourcePath(linkPath.extendPath(new String[] {
      "titleText"
    }));
    DocumentFragment fieldFragment = fragment.getOwnerDocument().createDocumentFragment();
    context.render(fBuilder.getComponent(), fieldFragment, contract);
    // Only the first child's text is returned, so the render must produce at least one child node.
    return fieldFragment.getFirstChild().getTextContent();

  }

  /**
  *
  * Private method which retrieves a link title from a resource file.
  */
  private String getLinkTitleFromResourceFile(RendererContext context,
    Path linkPath, String linkTextKey) throws DataAccessException {

    // Falls back to the key itself, so a literal title without a resource entry is shown as
    // written.
    String linkText = linkTextKey;

    String resourceFile = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "@textresource"
      }));

    Path resourceFilePath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(new String[] {
      resourceFile
    });

    try {
      linkText = context.getDataAccessor().get(
        resourceFilePath.extendPath(new String[] {
          linkTextKey
        }));
    } catch (DataAccessException e) {
      // the key could not be resolved, keep the key itself
    }
    return linkText;

  }

  /**
  *
  * Private method which retrieves an aria label from a message file in a
  * specified domain.
  */
  private String getAriaLabelFromMessageFile(RendererContext context,
    RendererContract contract, DocumentFragment fragment, Path linkPath,
    String labelDomain) throws DataAccessException, ClientException,
    PlugInException {
    // The label is rendered as a field in the given domain, with its value read from the ariaLabel
    // node.
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    fBuilder.setDomain(context.getDomain(labelDomain));
    fBuilder.setSourcePath(linkPath.extendPath(new String[] {
      "ariaLabel"
    }));
    DocumentFragment fieldFragment = fragment.getOwnerDocument().createDocumentFragment();
    context.render(fBuilder.getComponent(), fieldFragment, contract);

    // As with the title, the first rendered child node supplies the label text.
    return fieldFragment.getFirstChild().getTextContent();

  }

  /**
  *
  * Private method which retrieves an aria label from a resource file.
  */
  private String getAriaLabelFromResourceFile(RendererContext context,
    Path linkPath, String ariaLabelKey) throws DataAccessException {

    // Falls back to the key itself when the resource file has no matching entry.
    String ariaLabel = ariaLabelKey;

    String resourceFile = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "@textresource"
      }));

    Path resourceFilePath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(new String[] {
      resourceFile
    });

    try {
      ariaLabel = context.getDataAccessor().get(
        resourceFilePath.extendPath(new String[] {
          ariaLabelKey
        }));
    } catch (DataAccessException e) {
      // the key could not be resolved, keep the key itself
    }
    return ariaLabel;

  }

  /**
   *
   * Method which sets a link's attribute (title or aria-label) either with
   * literal text or with text retrieved from a resource or message file.
   *
   */

  private void setLocalisableTextForAttribute(String key, String domain,
    String attributeType, Element link, DocumentFragment fragment,
    RendererContext context, RendererContract contract, Path linkPath)
    throws DataAccessException, ClientException, PlugInException {

    // Check if the attribute should be set, if not, then return
    if (key == null || key.isEmpty()) {
      // A missing or empty key means the attribute is not wanted at all, so nothing is looked up.
      return;
    }

    // Get the attribute content
    String attributeValue = "";

    // if a domain is provided, retrieve the content depending on the
    // attributeType. If not, then retrieve text from resource file.

    if (domain != null && !domain.isEmpty()) {

      // A domain means the text is a message code; only "aria-label" and "title" are handled, and
      // any other type leaves the value empty.
      if (attributeType.equals("aria-label")) {
        attributeValue = getAriaLabelFromMessageFile(context, contract,
          fragment, linkPath, domain);
      } else if (attributeType.equals("title")) {
        attributeValue = getLinkTitleFromMessageFile(context, contract,
          fragment, linkPath, domain);

      }
    } else {

      // Without a domain, the key is tried as a resource file entry and otherwise used as literal
      // text.
      if (attributeType.equals("aria-label")) {
        attributeValue = getAriaLabelFromResourceFile(context, linkPath, key);
      } else if (attributeType.equals("title")) {
        attributeValue = getLinkTitleFromResourceFile(context, linkPath, key);

      }
    }

    // Check attributeValue is not empty before setting attribute in link
    if (!attributeValue.isEmpty()) {

      // An empty result leaves the attribute off instead of setting it to an empty string.
      link.setAttribute(attributeType, attributeValue);
    }

  }

  /**
   * Returns the image's alt text, or null when imageFile is empty.
   */
  private String getImageLabel(RendererContext context, Path linkPath,
    String imageFile, String resourceFile, Field field, int index)
    throws DataAccessException {

    // The alt text message is read first because it is the fallback whenever the resource label is
    // missing or empty.
    String altTextLocalizedMessage = context.getDataAccessor().get(
      field.getBinding().getSourcePath().extendPath(new String[] {
        "link/image[" + index + "]/altTextMessage"
      }));

    String label = null;

    if (imageFile != null && imageFile.length() != 0) {
      String labelKey = context.getDataAccessor().get(
        linkPath.extendPath(new String[] {
          "image[" + index + "]/@label"
        }));

      // The label path is the resource file name followed by the label key, both under the general
      // resources path.
      Path labelPath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(new String[] {
        resourceFile, labelKey
      });

      try {
        label = context.getDataAccessor().get(labelPath);

      } catch (DataAccessException e) {
        // the label could not be resolved, fall back to the alt text message
      }

      // A failed lookup and an empty label are treated alike, and both fall back to the alt text
      // message.
      if (label == null || label.length() == 0) {
        label = altTextLocalizedMessage;
      }
    }
    return label;
  }

  /**
   * Builds the onclick script; with neither flag set it returns an empty string.
   */
  private String createOnClickScript(RendererContext context, String path,
    Path linkPath, boolean openInModal, boolean openInNewWindow)
    throws DataAccessException {
    String script = "";
    // Unset sizes stay as the literal text "undefined" inside the window.open feature string.
    String width = "undefined";
    String height = "undefined";

    String popupFullScreen = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "@fullscreen"
      }));
    // The fullscreen flag only affects the new-window script, where it replaces the width and
    // height features.
    boolean openInFullScreenMode = (popupFullScreen.equalsIgnoreCase("yes") || popupFullScreen.equalsIgnoreCase("true"));

    // Open detail in a NEW window
    StringBuilder openNewWindow = new StringBuilder();
    // With no settings, the result is "dojo.stopEvent(arguments[0]); return
    // window.open(this,'','scrollbars=1,menubar=1,toolbar=1,width=undefined,height=undefined,location=1,status=1,resizable');return
    // false;".
    if (openInNewWindow) {

      String popupWidth = context.getDataAccessor().get(
        linkPath.extendPath(new String[] {
          "@popupWidth"
        }));
      if (!popupWidth.trim().equals("")) {
        width = popupWidth;
      }

      String popupHeight = context.getDataAccessor().get(
        linkPath.extendPath(new String[] {
          "@popupHeight"
        }));
      if (!popupHeight.trim().equals("")) {
        height = popupHeight;
      }
      // page attribute is of type Popup (to be a URL linked to a popup window).
      openNewWindow.append("dojo.stopEvent(arguments[0]); return window.open(this,'',");
      openNewWindow.append("'");

      String scrollBars = context.getDataAccessor().get(
        linkPath.extendPath(new String[] {
          "@scrollbars"
        }));

      // Scrollbars stay on unless the value is "no" or "false"; an empty value keeps them on.
      boolean removeScrollBarsInd = scrollBars.equalsIgnoreCase("no")
        || scrollBars.equalsIgnoreCase("false");

      if (removeScrollBarsInd) {
        openNewWindow.append("scrollbars=0");
      } else {
        openNewWindow.append("scrollbars=1");
      }

      openNewWindow.append(",");

      if (hideMenuBar(context, linkPath)) {
        openNewWindow.append("menubar=0");
      } else {
        openNewWindow.append("menubar=1");
      }

      openNewWindow.append(",");

      if (hideToolBar(context, linkPath)) {
        openNewWindow.append("toolbar=0");
      } else {
        openNewWindow.append("toolbar=1");
      }

      if (openInFullScreenMode) {
        openNewWindow.append(",fullscreen=yes");
      } else {
        openNewWindow.append(",");
        openNewWindow.append("width=" + width);
        openNewWindow.append(",");
        openNewWindow.append("height=" + height);
      }
      openNewWindow.append(",location=1,status=1,resizable");
      // The trailing "return false" also cancels the anchor's default navigation after the window
      // opens.
      openNewWindow.append("');return false;");
      script = openNewWindow.toString();
    }

    // Open url in a MODAL dialog; this takes precedence over a new window.
    StringBuilder openModalScript = new StringBuilder();
    // page attribute is of type Modal
    if (openInModal) {
      final String jsOpenModal;

      String modalWidth = context.getDataAccessor().get(
        linkPath.extendPath(new String[] {
          "@modalWidth"
        }));
      // Width 600 and height 400 give "{width:600, height:400}"; height alone gives
      // "{height:400}", because the comma is only added once the buffer holds more than "{";
      // neither gives "{}".
      StringBuilder modalSize = new StringBuilder("{");
      if (modalWidth != null && !modalWidth.trim().equals(""))
        modalSize.append("width:" + modalWidth);

      String modalHeight = context.getDataAccessor().get(
        linkPath.extendPath(new String[] {
          "@modalHeight"
        }));
      if (modalHeight != null && !modalHeight.trim().equals(""))
        modalSize.append((modalSize.length() > 1 ? ", " : "") + "height:" + modalHeight);
      modalSize.append("}");

      // Adds the dialog module's require call to the page so that the dialog is available when the
      // link is clicked.
      context.includeScripts("text/javascript",
        new String[] {
          "require(['curam/util/UimDialog']);"
        });

      final String jsStopLinkClickEvent = "dojo.stopEvent(arguments[0]);";
      // The URL is escaped for JavaScript so that it stays inside the single-quoted string literal
      // of the call.
      jsOpenModal = "norvora.util.UimDialog.openUrl('"
        + JavaScriptEscaper.escapeText(path, true) + "',"
        + modalSize.toString() + ");";
      openModalScript.append(jsStopLinkClickEvent + jsOpenModal);

      // Assigning here replaces any new-window script, so a modal setting wins when both flags are
      // set.
      script = openModalScript.toString();
    }
    return script;
  }

  private boolean hideToolBar(RendererContext context, Path linkPath)
    throws DataAccessException {
    String hideToolBarString = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "@hideToolBar"
      }));
    // Only "true", in any letter case, hides the toolbar; "yes" is not accepted here.
    return hideToolBarString.equalsIgnoreCase("true");
  }

  private boolean hideMenuBar(RendererContext context, Path linkPath)
    throws DataAccessException {

    String hideMenuBarString = context.getDataAccessor().get(
      linkPath.extendPath(new String[] {
        "@hideMenuBar"
      }));
    // Like hideToolBar, only "true" in any letter case hides the menu bar.
    return hideMenuBarString.equalsIgnoreCase("true");
  }

  /**
   * Builds the suffix for local links: the fixed o3ctx pair, then the configured params, then
   * __o3rpu.
   */
  private String getNorvoraParamsString(Field field, RendererContext context,
    Path linkPath, int qmIndex) throws ClientException, DataAccessException,
    PlugInException {

    String questionMark = "?";
    String ampersand = "&";

    StringBuffer paramPairs = new StringBuffer();

    // add Cúram specific paramaters
    if (qmIndex == -1) {
      // The separator depends on whether the page ID already has a query; "Page.do?x=1" gets
      // "&o3ctx=4096".
      paramPairs.append(questionMark);
      paramPairs.append("o3ctx=4096");
    } else {
      paramPairs.append(ampersand);
      paramPairs.append("o3ctx=4096");
    }

    String params = getParamsString(field, context);

    if (params.length() != 0) {
      paramPairs.append(ampersand + params);
    }

    String returnPage = context.getDataAccessor().get(
      ClientPaths.REQUEST_PATH_INFO_PATH.extendPath(new String[] {
        "current-page-uri"
      }));

    // The return page URI is appended as it is read, without URL escaping, so it must be the last
    // pair.
    paramPairs.append(ampersand + "__o3rpu=");
    paramPairs.append(returnPage);

    return paramPairs.toString();

  }

  /**
   * Joins the link's param nodes into "name=value" pairs, e.g. a=1 and b=2 give "a=1&b=2"; with no
   * params it returns "".
   */
  private String getParamsString(Field field, RendererContext context)
    throws DataAccessException {

    String ampersand = "";
    StringBuffer paramPairs = new StringBuffer();

    int paramCount = context.getDataAccessor().count(
      field.getBinding().getSourcePath().extendPath(new String[] {
        "link/params/param"
      }));

    // Param indexes are 1-based and run up to and including the count.
    for (int i = 1; i < paramCount + 1; i++) {

      Path paramsPath = field.getBinding().getSourcePath().extendPath(new String[] {
        "link/params/param[]"
      }).applyIndex(0, i, true);

      String paramName = context.getDataAccessor().get(
        paramsPath.extendPath(new String[] {
          "@name"
        }));
      String paramValue = context.getDataAccessor().get(paramsPath);

      // Only the value is URL-escaped; the name is used exactly as configured.
      String paramPair = paramName + "=" + RequestUtils.escapeURL(paramValue);
      paramPairs.append(ampersand);
      paramPairs.append(paramPair);
      // The separator starts empty, so the first pair has none and every later pair gets "&".
      ampersand = "&";
    }
    return paramPairs.toString();
  }

}
