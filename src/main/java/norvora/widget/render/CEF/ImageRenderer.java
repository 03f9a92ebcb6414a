/*
 * Builds one img element from attributes of the image node under the field's source path. When
 * @resource-file is set, the image, hover image, alt label and title are looked up as keys in that
 * resource file under the general resources path; without it, the image and hover keys are used
 * directly as theme image paths. A lookup that throws DataAccessException is swallowed and leaves
 * its value unset, except the title, which falls back to its key. Hover handlers, alt and title
 * text, class and a button role are added only when their source values are present.
 */
package norvora.widget.render.CEF;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.widget.render.infrastructure.AbstractComponentRenderer;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class ImageRenderer extends AbstractComponentRenderer {

  @Override
  public void render(final Component component,
      final DocumentFragment fragment, final RendererContext context,
      final RendererContract contract) throws ClientException,
      DataAccessException, PlugInException {
    final Field field = (Field)component;

    final String resourceFile = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("image/@resource-file"));

    final String imageKey = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("image/@image"));

    final String hoverImageKey = context.getDataAccessor().get(
        field.getBinding().getSourcePath()
            .extendPath("image/@hover-image"));

    final String altTextKey = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("image/@label"));
    final String titleKey = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("image/@title"));
    String cssClass = context.getDataAccessor().get(
        field.getBinding().getSourcePath()
            .extendPath("image/@cssclass"));
    final String style = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("image/@style"));

    // A non-empty @style is appended to @cssclass after a space, so 'icon' and 'large' give 'icon
    // large'.
    if (!style.isEmpty()) {
      cssClass = cssClass + " " + style;
    }

    final String id = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("image/@id"));

    String tabIndex = context.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath("image/@tabIndex"));

    final String altTextLocalizedMessage = context.getDataAccessor().get(
        field.getBinding().getSourcePath()
            .extendPath("image/altTextLocalizedMessage"));

    final String clickable = context.getDataAccessor().get(
        field.getBinding().getSourcePath()
            .extendPath("image/@clickable"));

    String image = null;
    if (!resourceFile.equals("")) {
      final Path imagePath = ClientPaths.GENERAL_RESOURCES_PATH
          .extendPath(resourceFile, imageKey);

      try {
        image = context.getDataAccessor().get(imagePath);
      } catch (final DataAccessException e) {

        // do nothing
      }

      // In high contrast mode, use the image from the "highcontrast"
      // subfolder of the image's folder
      if (image != null && isAppInHighContrastMode(context)) {

        // The file name starts after the last slash: for 'img/icons/save.gif' the index is 10,
        // giving 'img/icons/highcontrast/save.gif', and a path with no slash gives index 0 and
        // 'highcontrast/save.gif'.
        final int indexOfImageName = image.lastIndexOf('/') + 1;
        String folder = image.substring(0, indexOfImageName);
        final String imageFile = image.substring(indexOfImageName,
          image.length());

        folder = folder + "highcontrast/";
        image = folder + imageFile;

      }

      // A failed lookup leaves src empty; a found path is made relative to the parent folder with
      // '../'.
      image = image == null ? "" : "../" + image;
    } else {
      // Icon is a theme image
      image = imageKey;
    }

    String hoverImage = null;
    if (!resourceFile.equals("")) {

      final Path imagePath = ClientPaths.GENERAL_RESOURCES_PATH
          .extendPath(resourceFile, hoverImageKey);

      try {
        hoverImage = context.getDataAccessor().get(imagePath);
      } catch (final DataAccessException e) {
        // do nothing
      }

      // Hover images get the same '../' prefix, but a missing or empty lookup leaves hoverImage
      // unprefixed, and then no hover handlers are added.
      if (hoverImage != null && hoverImage.length() > 0) {
        hoverImage = "../" + hoverImage;
      }
    }
    else{
      hoverImage=hoverImageKey;
    }

    String altText = null;
    // Determine the alt text we are going to include in the img's alt attribute
    if (altTextLocalizedMessage.length() != 0) {
      // Use the localized message when it is not blank
      altText = altTextLocalizedMessage;
    } else if (altTextKey.length() != 0) {
      // Otherwise look up the label key in the resource file
      final Path labelPath = ClientPaths.GENERAL_RESOURCES_PATH
          .extendPath(resourceFile, altTextKey);

      // If the label lookup fails, altText stays null and the img keeps the empty alt set below.
      try {
        altText = context.getDataAccessor().get(labelPath);
      } catch (final DataAccessException dae) {
        // do nothing
      }
    }

    String titleText = null;
    if (titleKey.length() != 0)
    {
      final Path titlePath = ClientPaths.GENERAL_RESOURCES_PATH
          .extendPath(resourceFile, titleKey);

      try {
        titleText = context.getDataAccessor().get(titlePath);
      } catch (final DataAccessException dae) {
        // Unlike the alt label, a failed title lookup falls back to showing the raw key.
        titleText = titleKey;
      }
    }

    // Render image element
    final Element img = fragment.getOwnerDocument().createElement(
        "img");

    // A missing or empty tabIndex defaults to -1.
    if (tabIndex == null || tabIndex.length() == 0) {
      tabIndex = "-1";
    }
    img.setAttribute("id", id);
    img.setAttribute("tabIndex", tabIndex);
    img.setAttribute("src", image);

    // alt is set to empty first so the attribute is present even when no alt text resolves.
    img.setAttribute("alt", "");

    if (hoverImage != null && hoverImage.length() > 0) {
      // Mouseover and focus swap src to the hover image, and mouseout and blur restore the
      // resolved image.
      img.setAttribute("onmouseover", "this.src = '" + hoverImage + "';");
      img.setAttribute("onfocus", "this.src = '" + hoverImage + "';");
      img.setAttribute("onmouseout", "this.src = '" + image + "';");
      img.setAttribute("onblur", "this.src = '" + image + "';");
    }

    if (altText != null) {
      // In bidi mode, alt and title text pass through BidiUtils.addEmbedingUCC before they are
      // set.
      img.setAttribute("alt", BidiUtils.isBidi() ? BidiUtils
          .addEmbedingUCC(altText) : altText);
    }

    if (titleText != null) {
      img.setAttribute("title", BidiUtils.isBidi() ? BidiUtils
          .addEmbedingUCC(titleText) : titleText);
    }

    if (cssClass.length() > 0) {
      img.setAttribute("class", cssClass);
    }

    // Any non-empty @clickable gives the image the button role; its value is not checked.
    if (clickable.length() != 0) {
      img.setAttribute("role", "button");
    }
    fragment.appendChild(img);
  }
}
