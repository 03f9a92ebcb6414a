/*
 * Builds a pod header into a DOM fragment. It reads a CSS class, a resource file name, and title
 * and URL keys from attributes under the field's bound source path, then looks those keys up in
 * that resource. It appends one h2 that holds a link, plain title text, or the placeholder "NO
 * TITLE". Before the URL is used as an href, it goes through replaceOrAddURLHashToken together
 * with the secure URL username info held in session scope.
 */
package norvora.widget.render.infrastructure;

import norvora.omega3.request.RequestUtils;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.edit.AbstractEditRenderer;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Creates the pod header, including title, target URL, and styling.
 *
 *
 */
public class StandardPodConfigRenderer extends AbstractEditRenderer {
  
  /**
   * Client path for retrieving secure URL username info
   */
  protected static final Path SECURE_URL_USERNAME_INFO =
      ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath(
          "session", "secureURLsUsernameInfo");
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void render(Field field, DocumentFragment documentFragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {
    
    /** css class used to style the pod header */
    String cssclass = context.getDataAccessor().get(field.getBinding().
        getSourcePath().extendPath("@cssclass"));
    
    /** resource file to get title text */
    String textResource = context.getDataAccessor().get(field.getBinding().
        getSourcePath().extendPath("resource/@file"));
    
    /** client path for the resource file */
    Path textPath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(textResource);
    
    /** the title for the pod header */
    String podTitle = null;
    
    /** target for the link for the pod title */
    String podTitleLink = null;
    
    // Title and link are looked up only when the resource path has segments. Otherwise both stay
    // null and the header falls back to the placeholder.
    if (textPath.size() != 0) {
      
      String podTitlePropertyName = null;
      String podTitleLinkPropertyName = null;
      
      // If the key cannot be resolved, the key itself becomes the title. For example, title/@text
      // "Reports" with no matching entry gives the title "Reports". If reading the attribute
      // itself failed, the title stays null.
      try {
        podTitlePropertyName = context.getDataAccessor().get(field.getBinding().
            getSourcePath().extendPath("title/@text"));
        
        podTitle = context.getDataAccessor().get(
            textPath.extendPath(podTitlePropertyName));
      } catch (DataAccessException e) {
        podTitle = podTitlePropertyName;
      }
      
      // The link is resolved separately from the title, so a failed title lookup does not prevent
      // a link, and a failed link lookup does not prevent a title.
      try {
        podTitleLinkPropertyName = context.getDataAccessor().get(field.getBinding().
            getSourcePath().extendPath("title/@url"));
        
        podTitleLink = context.getDataAccessor().get(
            textPath.extendPath(podTitleLinkPropertyName));
      } catch (DataAccessException dae) {
        podTitleLink = podTitleLinkPropertyName;
      }
    }
    
    Element h2 = documentFragment.getOwnerDocument().createElement("h2");
    
    // The fixed class comes first, so a configured class "blue" gives "pod-header blue".
    h2.setAttribute("class", "pod-header " + cssclass);
    if (podTitle != null && podTitle.length() != 0) {
      Element a = null;
      
      // A link is built only when both the title and the link are non-empty.
      if (podTitleLink != null && podTitleLink.length() != 0) {
        podTitleLink = RequestUtils.replaceOrAddURLHashToken(podTitleLink,
            (String)context.getDataAccessor().getRaw(SECURE_URL_USERNAME_INFO));
        a = documentFragment.getOwnerDocument().createElement("a");
        a.setAttribute("class", "pod-header");
        a.setAttribute("href", podTitleLink);
        HTMLUtils.appendText(a, podTitle);
      }
      
      // When there is no link, the title goes straight into the h2 as text.
      if (a != null) {
        h2.appendChild(a);
      } else {
        HTMLUtils.appendTextNode(h2, podTitle);
      }
    } else {
      // A missing or empty title gives the placeholder even if a link was resolved.
      h2.appendChild(documentFragment.getOwnerDocument().createTextNode("NO TITLE"));
    }
    documentFragment.appendChild(h2);

  }
}
