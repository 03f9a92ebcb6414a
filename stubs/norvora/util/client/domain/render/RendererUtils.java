/*
 * Stand-in of the Norvora web client (the host): where the client's static
 * resources are served.
 */
package norvora.util.client.domain.render;

/**
 * Resolves the URLs of the client's static resources.
 */
public final class RendererUtils {

  private RendererUtils() {
  }

  /**
   * @return the URL of a resource; this stand-in serves one theme, so it is
   *         the path given.
   */
  public static String getActualPathToResource(String resource) {
    return resource;
  }
}
