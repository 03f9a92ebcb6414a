/*
 * Stand-in of the Norvora web client (the host): the application's
 * configuration, read from NorvoraConfig.properties beside this class:
 *   address.format.NAME=ELEMENT,...  an address format: its elements in order
 *   address.country.CC=NAME          the address format of a locale's country
 *   address.default=NAME             the address format of other locales
 *   static-content-server.url=URL    where the static content is served from
 */
package norvora.omega3.config.appconfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * The application's configuration.
 */
public final class NorvoraConfig {

  private static NorvoraConfig instance;

  private final Properties settings = new Properties();

  private NorvoraConfig() {
    try (InputStream in =
      NorvoraConfig.class.getResourceAsStream("NorvoraConfig.properties")) {
      settings.load(in);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @return the configuration, read on first use.
   */
  public static synchronized NorvoraConfig getInstance() {
    if (instance == null) {
      instance = new NorvoraConfig();
    }
    return instance;
  }

  public AddressConfig getAddressConfig() {
    return new AddressConfig();
  }

  public StaticContentServer getStaticContentServer() {
    return new StaticContentServer();
  }

  /**
   * An address format: its name and the names of its elements, in order.
   */
  public static final class AddressFormat {

    private final String name;

    private final List<String> elementNames;

    AddressFormat(String name, List<String> elementNames) {
      this.name = name;
      this.elementNames = Collections.unmodifiableList(elementNames);
    }

    public String getName() {
      return name;
    }

    public List<String> getElementNames() {
      return elementNames;
    }
  }

  /**
   * The configured address formats.
   */
  public class AddressConfig {

    /**
     * @return the format of the locale's country, or the default format.
     */
    public AddressFormat getAddressFormat(Locale locale) {
      return getAddressFormat(settings.getProperty("address.country."
        + locale.getCountry(), settings.getProperty("address.default")));
    }

    /**
     * @return the format of that name.
     */
    public AddressFormat getAddressFormat(String name) {
      return new AddressFormat(name, Arrays.asList(
        settings.getProperty("address.format." + name).split(",")));
    }
  }

  /**
   * The server of the static content (themes, images).
   */
  public class StaticContentServer {

    public String getUrl() {
      return settings.getProperty("static-content-server.url");
    }
  }
}
