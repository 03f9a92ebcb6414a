/*
 * Looks up a resource file name and a property name stored under the field's source path, reads
 * that property's text from under the general resources path, and appends it to the fragment as
 * one text node, wrapped with bidi embedding characters when bidi is enabled.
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
import org.w3c.dom.Node;

/**
 * Renderer which displays a resource property value, with bidi support.
 */
public class PropertyRenderer extends AbstractComponentRenderer {

  public PropertyRenderer() {
    super();
  }

  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    Field field = (Field) component;

    // Both values come from the bound data under the fixed relative paths resource/@file and
    // resource/@property, and they are only used together to form the lookup path below.
    String resourcePath = context.getDataAccessor().get(
      field.getBinding().getSourcePath().extendPath("resource/@file"));
    String propertyName = context.getDataAccessor().get(
      field.getBinding().getSourcePath().extendPath("resource/@property"));

    // The file name extends the resources path and the property name extends it again, so the text
    // path has the form resources/file/property.
    Path textPath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(resourcePath);
    String textValue = context.getDataAccessor().get(
      textPath.extendPath(propertyName));
    // A text node is used so that any markup characters in the property value are escaped on
    // output.
    Node textNode = fragment.getOwnerDocument().createTextNode(
      BidiUtils.isBidi() ? BidiUtils.addEmbedingUCC(textValue) : textValue);
    fragment.appendChild(textNode);
  }
}
