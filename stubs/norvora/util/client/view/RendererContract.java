/*
 * Stand-in of the Norvora web client (the host): values that a renderer
 * provides to the renderers it calls.
 */
package norvora.util.client.view;

import java.util.HashMap;
import java.util.Map;

import norvora.util.client.ClientException;

/**
 * Keyed values handed from a renderer to the renderers it calls.
 */
public class RendererContract {

  private final Map<String, String> provided = new HashMap<String, String>();

  /**
   * @return a new, empty contract for a nested rendering.
   */
  public RendererContract createSubcontract() {
    return new RendererContract();
  }

  public void provide(String key, String value) {
    provided.put(key, value);
  }

  /**
   * @return the value provided under the key.
   * @throws ClientException
   *           when nothing was provided under the key.
   */
  public String require(String key) throws ClientException {
    if (!provided.containsKey(key)) {
      throw new ClientException(-132000, key, null);
    }
    return provided.get(key);
  }
}
