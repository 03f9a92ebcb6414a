/*
 * Renders a bound field's value into a DOM fragment. The value is read from the data accessor at
 * the field's source path, wrapped in a div, and handed to WidgetHelper to add as markup. If that
 * raises a SAXException, the tags and newlines are stripped, the spaces collapsed, and the result
 * appended as one text node.
 */
package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.view.AbstractViewRenderer;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.widget.render.utils.WidgetHelper;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This is the Renderer for the {@link InjectHTML} field.
 *
 */
public class InjectHTMLRenderer extends AbstractViewRenderer {

  @Override
  public void render(final Field field, final DocumentFragment documentFragment,
      final RendererContext context, final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    final Path sourcePath = field.getBinding().getSourcePath();

    // A single div root lets mixed content like "a<b>x</b>" parse as one element. A null value is
    // concatenated as the text "null".
    final String wellFormedValue = "<div>"
        + context.getDataAccessor().get(sourcePath) + "</div>";

    try {
      // A SAXException from either the constructor or addXmlString switches to the plain-text
      // fallback below.
      final WidgetHelper widgetHelper = new WidgetHelper(wellFormedValue,
          documentFragment, "div");
      widgetHelper.addXmlString(wellFormedValue);
    } catch (final SAXException e) {

      // Not well-formed: add the value as plain text only
      String textVersion = wellFormedValue.replaceAll("\\<.*?>"," ");//replace html tags with space

      textVersion = textVersion.replaceAll("\n"," ");//strip new lines

      // Together with the loop below, "<div>a<b>c</b></div>" becomes " a c  " after tag stripping
      // and then "a c".
      textVersion = textVersion.trim();
      String uncompressed;

      // Replace double spaces with single ones until none remain
      do {
        uncompressed = textVersion;
        // replaceAll works on non-overlapping pairs, so four spaces become two on one pass and one
        // on the next, after which the loop stops.
        textVersion = textVersion.replaceAll("  "," ");
      } while (!textVersion.equals(uncompressed));

      // The text node is created by the fragment's owner document so it can be appended to that
      // fragment.
      final Node textNode = documentFragment.getOwnerDocument().createTextNode(
        textVersion);
      documentFragment.appendChild(textNode);
    }
  }
}
