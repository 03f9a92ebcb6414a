/*
 * Stand-in of the Norvora web client (the host): the style and domain
 * registry, read from the properties file norvora-plugins.properties on the
 * class path:
 *   style.NAME=class                  the component renderer of a style
 *   domain.NAME.PLUGIN=class          a plug-in of a domain (view-renderer,
 *                                     edit-renderer, marshal, converter or a
 *                                     local plug-in of any name)
 *   domain.NAME.PLUGIN.PROPERTY=value a property of that plug-in
 *   domain.NAME.code-table=TABLE      the code table of a code-table domain
 *   domain.NAME.type=TYPE             how DomainUtils formats the domain's
 *                                     values (string, date, datetime, money)
 */
package norvora.util.common.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import norvora.util.client.domain.ClientDomain;
import norvora.util.client.view.Style;
import norvora.util.common.domain.DomainException;

/**
 * The configured styles and domains.
 */
public final class PlugInRegistry {

  private static final String CONFIGURATION = "norvora-plugins.properties";

  private static PlugInRegistry instance;

  private final Map<String, Style> styles = new HashMap<String, Style>();

  private final Map<String, ClientDomain> domains =
    new HashMap<String, ClientDomain>();

  private PlugInRegistry(Properties configuration) {
    Map<String, Map<String, String>> domainSettings =
      new LinkedHashMap<String, Map<String, String>>();
    for (String key : configuration.stringPropertyNames()) {
      String value = configuration.getProperty(key).trim();
      String[] parts = key.split("\\.", 3);
      if (parts[0].equals("style") && parts.length == 2) {
        styles.put(parts[1], new Style(parts[1], value));
      } else if (parts[0].equals("domain") && parts.length == 3) {
        domainSettings.computeIfAbsent(parts[1],
          k -> new HashMap<String, String>()).put(parts[2], value);
      }
    }
    for (Map.Entry<String, Map<String, String>> entry : domainSettings
      .entrySet()) {
      domains.put(entry.getKey(),
        new ClientDomain(entry.getKey(), entry.getValue()));
    }
  }

  /**
   * @return the registry, read from the class path on first use.
   */
  public static synchronized PlugInRegistry getInstance() {
    if (instance == null) {
      Properties configuration = new Properties();
      try (InputStream in = PlugInRegistry.class.getClassLoader()
        .getResourceAsStream(CONFIGURATION)) {
        if (in != null) {
          configuration.load(in);
        }
      } catch (IOException e) {
        throw new IllegalStateException(CONFIGURATION, e);
      }
      instance = new PlugInRegistry(configuration);
    }
    return instance;
  }

  /**
   * @return the domain of that name.
   * @throws DomainException
   *           when no such domain is configured (including "").
   */
  public ClientDomain getDomain(String name) throws DomainException {
    ClientDomain domain = domains.get(name);
    if (domain == null) {
      throw new DomainException(name);
    }
    return domain;
  }

  /**
   * @return the style of that name.
   * @throws PlugInException
   *           when no such style is configured.
   */
  public Style getStyle(String name) throws PlugInException {
    Style style = styles.get(name);
    if (style == null) {
      throw new PlugInException(-121717, new String[] {"style", name}, null);
    }
    return style;
  }

  /**
   * @return the domain configured with that code table.
   * @throws DomainException
   *           when no domain has that code table.
   */
  public ClientDomain getCodeTableDomain(String codeTableName)
    throws DomainException {
    for (ClientDomain domain : domains.values()) {
      if (codeTableName.equals(domain.getClientOptions().getCodeTableName())) {
        return domain;
      }
    }
    throw new DomainException(codeTableName);
  }

  /**
   * Makes and configures a plug-in.
   */
  public static Object newPlugIn(String className, String name,
    ClientDomain domain, Map<String, String> properties)
    throws PlugInException {
    try {
      Object plugIn = Class.forName(className).getDeclaredConstructor()
        .newInstance();
      if (plugIn instanceof PlugIn) {
        ((PlugIn) plugIn).configure(name, domain, properties);
      }
      return plugIn;
    } catch (ReflectiveOperationException | LinkageError e) {
      throw new PlugInException(-121717, new String[] {name, className}, e);
    }
  }
}
