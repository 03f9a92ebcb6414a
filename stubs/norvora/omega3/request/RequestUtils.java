/*
 * Stand-in of the Norvora web client (the host): request and URL helpers.
 * The secure-URLs solution is on when the application property
 * "secure.urls.enabled" is "true"; a secure URL then carries the user's
 * token in the parameter "__o3hash".
 */
package norvora.omega3.request;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import norvora.omega3.util.CDEJResources;

/**
 * URL helpers of the request.
 */
public final class RequestUtils {

  private static final String HASH_PARAMETER = "__o3hash";

  private RequestUtils() {
  }

  /**
   * @return true when URLs must carry the user's token.
   */
  public static boolean isSecureURLsSolutionEnabled() {
    return "true".equals(
      CDEJResources.getApplicationDataProperty("secure.urls.enabled"));
  }

  /**
   * @return the URL with the user's token set (before its fragment), or the
   *         URL unchanged when there is no token or secure URLs are off.
   */
  public static String replaceOrAddURLHashToken(String url,
    String usernameInfo) {
    if (usernameInfo == null || !isSecureURLsSolutionEnabled()) {
      return url;
    }
    String parameter = HASH_PARAMETER + "=" + escapeURL(usernameInfo);
    String replaced =
      url.replaceFirst("([?&])" + HASH_PARAMETER + "=[^&#]*", "$1" + parameter);
    if (!replaced.equals(url) || url.contains(parameter)) {
      return replaced;
    }
    int end = url.contains("#") ? url.indexOf('#') : url.length();
    return url.substring(0, end) + (url.substring(0, end).contains("?")
      ? "&" : "?") + parameter + url.substring(end);
  }

  /**
   * @return the value URL-encoded.
   */
  public static String escapeURL(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }
}
