/*
 * Stand-in of the Norvora web client (the host): filters active content out
 * of user-entered HTML, keeping what a whitelist file on the class path
 * allows. The filtering is handed to the OWASP Java HTML Sanitizer. The file
 * is a properties file:
 *   elements=p,b,...      the elements kept
 *   attributes=class,...  the attributes kept on any kept element
 *   url-attributes=href   the attributes kept when their URL uses one of
 *   protocols=http,...    these protocols
 * Everything else (scripts, on* attributes, javascript: URLs) is removed.
 */
package norvora.util.client.security;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import norvora.util.exception.AppRuntimeException;

import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.PolicyFactory;

/**
 * Removes active content from HTML.
 */
public class ClientSecureSanitize {

  /** The policy of each whitelist file, read once. */
  private static final Map<String, PolicyFactory> POLICIES =
    new ConcurrentHashMap<String, PolicyFactory>();

  /**
   * @return the HTML with only what the whitelist file allows.
   */
  public String filterActiveContent(String html, String whitelistFile) {
    return POLICIES.computeIfAbsent(whitelistFile, ClientSecureSanitize::policy)
      .sanitize(html);
  }

  private static PolicyFactory policy(String whitelistFile) {
    Properties whitelist = new Properties();
    try (InputStream in = ClientSecureSanitize.class.getClassLoader()
      .getResourceAsStream(whitelistFile)) {
      if (in != null) {
        whitelist.load(in);
      }
    } catch (IOException e) {
      throw new AppRuntimeException(e);
    }
    return new HtmlPolicyBuilder()
      .allowElements(list(whitelist, "elements"))
      .allowAttributes(list(whitelist, "attributes")).globally()
      .allowAttributes(list(whitelist, "url-attributes")).globally()
      .allowUrlProtocols(list(whitelist, "protocols"))
      .toFactory();
  }

  private static String[] list(Properties whitelist, String key) {
    String value = whitelist.getProperty(key, "").trim();
    return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
  }
}
