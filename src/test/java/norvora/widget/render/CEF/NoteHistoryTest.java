/*
 * Checks both note history domains with one shared notes property and one expected fragment for
 * the first note. The notes are shown newest first with their time zones, and their escaped HTML
 * content is cleaned of script elements and event handler attributes before display. One domain
 * links each author to a user page that opens in a modal; the other shows the author name alone.
 */
package norvora.widget.render.CEF;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The note histories, with and without user links, rendered through the
 * example.
 */
public class NoteHistoryTest {

  /**
   * Two notes in date order, the second on March 6. The tab parameter holds an ampersand so that
   * the return page in the author links shows its encoding.
   */
  private static final String NOTES = "<request-parameter name='tab'>a &amp; b"
    + "</request-parameter><property path='p/n'><notes showtimezone='yes' "
    + "displayAsDescending='yes'><note><author username='jdoe'>Jane Doe"
    + "</author><timeZone>GMT</timeZone><date>2024-03-05T14:30:00</date>"
    + "<content>&lt;p&gt;Called &lt;b&gt;her&lt;/b&gt;&lt;script&gt;x()"
    + "&lt;/script&gt;&lt;/p&gt;</content></note><note><author username="
    + "'rroe'>Rick Roe</author><timeZone>CET</timeZone><date>"
    + "2024-03-06T09:05:00</date><content>&lt;p onclick='y()'&gt;Met&lt;/p"
    + "&gt;</content></note></notes></property>";

  /**
   * Expected tail of the first note: the date in medium US style with its time zone label, then
   * the content with the script element removed.
   */
  private static final String NOTE_1 = "<span class=\"date\">on</span> "
    + "<span class=\"date\">Mar 5, 2024, 2:30 PM<span class=\"location\">GMT"
    + "</span></span></td></tr><tr class=\"body\"><td><div class=\"rich-text"
    + "\"><p>Called <b>her</b></p></div>";

  @Test
  public void noteHistoryListsNotesWithAuthorLinksAndDates()
    throws Exception {
    String out = Pages.run(NOTES
      + "<render domain='NOTE_HISTORY' source='p/n'/>");
    // The return page, made of the page ID TestPage, Page.do and the tab query, appears as one
    // encoded value after __o3rpu.
    assertTrue(out, out.contains("<span class=\"author\"><a class=\"field-link"
      + "\" href=\"Organization_viewUserPage.do?userName=jdoe&amp;o3ctx=256&amp;"
      + "__o3rpu=TestPagePage.do%3F%26tab%3Da+%26+b\" onClick=\"CEFUtils."
      + "showInModal(event,{width:800,height:300});\">Jane Doe</a></span> "
      + NOTE_1));
    // Descending order puts the later note first.
    assertTrue(out, out.indexOf("Rick Roe") < out.indexOf("Jane Doe"));
    assertTrue(out, out.contains("<div class=\"rich-text\"><p>Met</p></div>"));
    assertTrue(out, out.contains("dojo.setObject('disable.context.panel.print'"));
    // Neither the script body nor the onclick handler survives the cleaning.
    assertFalse(out, out.contains("x()") || out.contains("y()"));
  }

  @Test
  public void noteHistoryWithoutUserLinksListsNotesWithAuthors()
    throws Exception {
    String out = Pages.run(NOTES
      + "<render domain='NOTE_HISTORY_WITHOUT_USER_LINKS' source='p/n'/>");
    assertTrue(out, out.contains("<section aria-label=\"Note history\" id="
      + "\"note-history\" tabindex=\"0\"><table role=\"presentation\">"));
    assertTrue(out, out.contains("<td><span class=\"author\">Jane Doe</span> "
      + NOTE_1));
    assertTrue(out, out.indexOf("Rick Roe") < out.indexOf("Jane Doe"));
    assertFalse(out, out.contains("x()") || out.contains("y()"));
  }

  @Test
  public void plainTextNotesShowAsText() throws Exception {
    // Property text that is not a notes element is shown in a plain div.
    String out = Pages.run("<property path='p/n'>Plain note</property>"
      + "<render domain='NOTE_HISTORY' source='p/n'/>");
    assertTrue(out, out.contains("\n<div>Plain note</div>\n"));
  }
}
