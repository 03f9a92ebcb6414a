package norvora.example;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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
    // Runs in this JVM.
    return Example.run(
      new ByteArrayInputStream(page(body).getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * Runs the example in a new JVM whose clock starts at the time given, under
   * faketime (a Debian package).
   *
   * @param time
   *          the local time, e.g. "2026-12-13 10:00:00"
   * @return what the example prints for the page (locale en_US).
   */
  public static String runAt(String time, String body) throws Exception {
    // The new JVM reads the page from a path. The file is deleted in finally, even when the run
    // fails.
    Path file = Files.createTempFile("page", ".xml");
    try {
      Files.write(file, page(body).getBytes(StandardCharsets.UTF_8));
      // Uses the test JVM's own java binary and classpath. Stderr is merged so that failures show
      // in the returned text.
      Process example = new ProcessBuilder("faketime", time,
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), Example.class.getName(),
        file.toString()).redirectErrorStream(true).start();
      // All output is read before waitFor, so the child cannot block on a full pipe.
      String out = new String(example.getInputStream().readAllBytes(),
        StandardCharsets.UTF_8);
      example.waitFor();
      return out;
    } finally {
      Files.delete(file);
    }
  }

  private static String page(String body) {
    return "<page id='TestPage' locale='en_US'>" + body + "</page>";
  }
}
