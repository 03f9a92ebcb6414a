/*
 * Checks the announcements player script and markup built from an announcements property. Each
 * announcement becomes one JSON object with date, id, text and time keys, and a separate list
 * holds the player button images. An empty announcements element gives two empty arrays. A page in
 * the ar locale, run through Example as a whole page, lists a different button and wraps each text
 * in directional marks.
 */
package norvora.widget.render.CEF;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import norvora.example.Example;
import norvora.example.Pages;

import org.junit.Test;

/**
 * The announcements player, rendered through the example.
 */
public class AnnouncementRendererTest {

  /**
   * Two announcements with a timeIn of 5; the second text holds double quotes so the JSON escaping
   * can be checked.
   */
  private static final String ANNOUNCEMENTS = "<property path='p/a'>"
    + "<announcements timeIn='5'><announcement id='1'><text>Closed Friday"
    + "</text><start date='2024-03-01' time='09:00'/></announcement>"
    + "<announcement id='2'><text>New \"rules\"</text><start date="
    + "'2024-03-04' time='12:30'/></announcement></announcements></property>"
    + "<render domain='ANNOUNCEMENT' source='p/a'/>";

  @Test
  public void scriptHoldsTheAnnouncementsWithOneValuePerKey()
    throws Exception {
    String out = Pages.run(ANNOUNCEMENTS);
    // Keys appear in alphabetical order in each object, and the quotes in the second text are
    // escaped with backslashes.
    assertTrue(out, out.contains("{\"date\":\"2024-03-01\",\"id\":\"1\","
      + "\"text\":\"Closed Friday\",\"time\":\"09:00\"},{\"date\":"
      + "\"2024-03-04\",\"id\":\"2\",\"text\":\"New \\\"rules\\\"\","
      + "\"time\":\"12:30\"}]};"));
    assertTrue(out, out.contains("{\"imgFocus\":\"../Images/announcements/"
      + "play-focus.png\",\"img\":\"../Images/announcements/play.png\","
      + "\"type\":\"play\"}"));
    assertTrue(out, out.contains("dojoType=\"AnnouncementsPlayer\""));
    assertTrue(out, out.contains("label=\"Announcements\""));
    assertTrue(out, out.contains("timeIn=\"5\""));
  }

  @Test
  public void noAnnouncementsGiveEmptyLists() throws Exception {
    String out = Pages.run("<property path='p/a'><announcements/></property>"
      + "<render domain='ANNOUNCEMENT' source='p/a'/>");
    assertTrue(out, out.contains(
      "var announcements={announcements:[], images:[]};"));
  }

  @Test
  public void bidiPageKeepsButtonTypesAndImagesPlain() throws Exception {
    // Example.run reads a whole page element as a UTF-8 stream, which lets the test set the page's
    // locale attribute.
    String out = Example.run(new ByteArrayInputStream(("<page id='P' "
      + "locale='ar'>" + ANNOUNCEMENTS + "</page>")
      .getBytes(StandardCharsets.UTF_8)));
    // On this page the listed button is pause rather than play, and its image paths carry no
    // directional marks.
    assertTrue(out, out.contains("{\"imgFocus\":\"../Images/announcements/"
      + "pause-focus.png\",\"img\":\"../Images/announcements/pause.png\","
      + "\"type\":\"pause\"}"));
    // The announcement text is wrapped in the escaped U+202A and U+202C embedding marks.
    assertTrue(out, out.contains("\"text\":\"\\u202aClosed Friday\\u202c\""));
  }
}
