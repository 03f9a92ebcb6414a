package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.view.RendererContext;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.Node;

/**
 * Strategy interface for reflecting an existing DOM Node.
 */
public interface ReflectionRenderer {

  /**
   * Reflects the given DOM node.
   */
  public void reflectThis(Node nodeToReflect, RendererContext context)
    throws ClientException, DataAccessException, PlugInException;

}
