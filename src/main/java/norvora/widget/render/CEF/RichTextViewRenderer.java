package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.view.AbstractViewRenderer;
import norvora.util.client.model.Field;
import norvora.util.client.security.ClientSecureSanitize;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Extend standard model text renderer to implement custom to
 * filter out unsecured/unknown user html typed values.
 */
public class RichTextViewRenderer extends AbstractViewRenderer {

  /**
   * Writes the field's value as markup inside a rich-text div after removing active content.
   */
  @Override
  public void render(Field field, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    String desc =
        context.getDataAccessor().get(field.getBinding().getSourcePath());

     String filteredContent;
     
    // Sanitize the content using Content Sanitization.
    // Secure Sanitization API used.
    if (desc.length() > 0) {
      // A new sanitizer is created on each render and filters against the rules in
      // whitelist.properties.
      ClientSecureSanitize secureSanitizeAPI = new ClientSecureSanitize();
      filteredContent = secureSanitizeAPI.filterActiveContent(desc, "whitelist.properties");
    } else {
      // An empty value bypasses the sanitizer and produces an empty div.
      filteredContent = desc;
    }
   
    /**
     *  Output the sanitized content inside a "rich-text" div with output
     *  escaping disabled, so that its markup is rendered by the browser.
     */
    Element wrapper =
        fragment.getOwnerDocument().createElement("div");
    
    wrapper.setAttribute("class", "rich-text");
    
    fragment.appendChild(wrapper);
    
    // These two standard JAXP instructions must enclose the text so the serializer writes the
    // filtered markup unescaped. If the enable instruction is dropped, later output also stays
    // unescaped.
    wrapper.appendChild(fragment.getOwnerDocument().createProcessingInstruction("javax.xml.transform.disable-output-escaping",""));
    HTMLUtils.appendText(wrapper, filteredContent);
	wrapper.appendChild(fragment.getOwnerDocument().createProcessingInstruction("javax.xml.transform.enable-output-escaping",""));
  
  }
}
