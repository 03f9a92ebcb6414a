package norvora.example;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs a page through the example, as the tests write it.
 */
public final class Pages {

  private Pages() {
  }

  /**
   * @param body
   *          the page's data and fields, without the page element.
   * @return what the example prints for the page (locale en_US).
   */
  public static String run(String body) throws Exception {
    String page = "<page id='TestPage' locale='en_US'>" + body + "</page>";
    return Example.run(
      new ByteArrayInputStream(page.getBytes(StandardCharsets.UTF_8)));
  }
}
