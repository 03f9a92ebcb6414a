/*
 * Stand-in of the Norvora web client (the host): a configured domain, with
 * its plug-ins (renderers, marshal, converter, local plug-ins) and options.
 */
package norvora.util.client.domain;

import java.util.HashMap;
import java.util.Map;

import norvora.util.common.plugin.PlugInException;
import norvora.util.common.plugin.PlugInRegistry;

/**
 * A domain of the client: named plug-ins and client options.
 */
public class ClientDomain {

  private final String name;

  private final Map<String, String> settings;

  private final Map<String, Object> plugIns = new HashMap<String, Object>();

  /**
   * The options of a domain as the client sees them.
   */
  public class ClientOptions {

    /**
     * @return the code table of a code-table domain, or null.
     */
    public String getCodeTableName() {
      return settings.get("code-table");
    }
  }

  public ClientDomain(String name, Map<String, String> settings) {
    this.name = name;
    this.settings = settings;
  }

  public String getName() {
    return name;
  }

  public ClientOptions getClientOptions() {
    return new ClientOptions();
  }

  /**
   * @return how the domain's values are formatted: the configured type, or
   *         "codetable" for a code-table domain, or "string".
   */
  public String getType() {
    String type = settings.get("type");
    if (type == null) {
      type = settings.containsKey("code-table") ? "codetable" : "string";
    }
    return type;
  }

  /**
   * @return true when a plug-in of that name is configured.
   */
  public boolean hasPlugIn(String plugInName) {
    return settings.containsKey(plugInName);
  }

  /**
   * @return the plug-in of that name, made once and shared.
   * @throws PlugInException
   *           when the domain has no such plug-in.
   */
  public synchronized Object getPlugIn(String plugInName)
    throws PlugInException {
    Object plugIn = plugIns.get(plugInName);
    if (plugIn == null) {
      String className = settings.get(plugInName);
      if (className == null) {
        throw new PlugInException(-121717,
          new String[] {name, plugInName}, null);
      }
      Map<String, String> properties = new HashMap<String, String>();
      String prefix = plugInName + ".";
      for (Map.Entry<String, String> entry : settings.entrySet()) {
        if (entry.getKey().startsWith(prefix)) {
          properties.put(entry.getKey().substring(prefix.length()),
            entry.getValue());
        }
      }
      plugIn = PlugInRegistry.newPlugIn(className, plugInName, this,
        properties);
      plugIns.put(plugInName, plugIn);
    }
    return plugIn;
  }
}
