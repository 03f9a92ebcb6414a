/*
 * Renders a heading element whose level, CSS class and text come from the header node under the
 * field's source path. When localizableText is non-empty, it is rendered as an SVR_STRING field
 * and the text of the first rendered node is copied in; otherwise the value of the header node
 * itself becomes the text.
 */
package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.domain.DomainException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.widget.render.infrastructure.AbstractComponentRenderer;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class HtmlHeaderRenderer extends AbstractComponentRenderer {

  @Override
  public void render(final Component component,
      final DocumentFragment fragment, final RendererContext context,
      final RendererContract contract) throws ClientException,
      DataAccessException, PlugInException {
    final Field field = (Field)component;

    // Create field builder
    final FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    final Path headerPath = field.getBinding().getSourcePath()
        .extendPath("header");
    final String level = context.getDataAccessor().get(
        headerPath.extendPath("@level"));
    final String localizableText = context.getDataAccessor().get(
        headerPath.extendPath("/localizableText"));
    final String cssclass = context.getDataAccessor().get(
        headerPath.extendPath("@cssclass"));
    // The tag name is built from @level, so a level of 2 gives an H2 element.
    final String header = "H" + level;
    final Element headerTag = fragment.getOwnerDocument().createElement(header);
    // The class attribute is set only when @cssclass is non-empty.
    if (cssclass.length() > 0) {
      headerTag.setAttribute("class", cssclass);
    }
    fragment.appendChild(headerTag);

    if (localizableText.length() > 0) {
      final String domainName = "SVR_STRING";
      try {
        fBuilder.setDomain(context.getDomain(domainName));
      } catch (final DomainException e) {
        throw new ClientException(
            -121717,
            domainName, e);
      }

      fBuilder.setSourcePath(headerPath.extendPath("/localizableText"));
      // Setting the target path is left to the inherited setTargetPath, which is given the header
      // path.
      setTargetPath(fBuilder, context, field, headerPath);

      final DocumentFragment headerFragment = fragment
          .getOwnerDocument().createDocumentFragment();
      context.render(fBuilder.getComponent(), headerFragment,
        contract.createSubcontract());
      // Only the text of the first node in the rendered fragment is kept; any markup the field
      // renderer produced is dropped.
      headerTag
          .setTextContent(headerFragment.getFirstChild().getTextContent());

    } else {
      final String headerName = context.getDataAccessor().get(headerPath);
      headerTag.setTextContent(headerName);
    }
  }
}
