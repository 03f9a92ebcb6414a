/*
 * Stand-in of the Norvora web client (the host): what every configured
 * plug-in (renderer, marshal, converter) gets from its configuration.
 */
package norvora.util.common.plugin;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import norvora.util.client.domain.ClientDomain;
import norvora.util.common.path.DataAccessor;

/**
 * The base of the configured plug-ins: their name, properties and domain.
 */
public abstract class PlugIn {

  private String plugInName;

  private ClientDomain plugInDomain;

  private Map<String, String> properties = Collections.emptyMap();

  /**
   * Called by the registry once, after the plug-in is made.
   */
  public final void configure(String name, ClientDomain domain,
    Map<String, String> configured) {
    this.plugInName = name;
    this.plugInDomain = domain;
    this.properties = configured;
  }

  /**
   * @return the name the plug-in is configured under.
   */
  public String getName() {
    return plugInName;
  }

  /**
   * @return the configured property, or null when it is not set.
   */
  public String getProperty(String name) {
    return properties.get(name);
  }

  /**
   * @return the locale of the current user.
   */
  public Locale getLocale() {
    return DataAccessor.current().getLocale();
  }

  /**
   * @return the plug-in of that name configured under the same domain.
   */
  public Object getLocalPlugIn(String name) throws PlugInException {
    return plugInDomain.getPlugIn(name);
  }

  /**
   * @return the domain the plug-in is configured under, null for a style.
   */
  protected ClientDomain getPlugInDomain() {
    return plugInDomain;
  }
}
