/*
 * Checks several form widgets rendered from page fragments. The rich text widget renders an editor
 * textarea when it has a target and a filtered view when it has none, and it prefers posted text
 * over the stored value. It also adds spellcheck settings from an application property and a code
 * table. Focus areas, the thumbnail picker, the search box and the tooltip build their markup from
 * their property, the request parameters and the example bundle.
 */
package norvora.widget.render.CEF;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The rich text, focus area, thumbnail picker, search and tooltip widgets,
 * rendered through the example.
 */
public class FormWidgetsTest {

  /**
   * The stored notes hold an onclick attribute and a script element, so the tests can see what the
   * filter removes.
   */
  private static final String NOTES = "<property path='p/n' domain="
    + "'RICH_TEXT'>&lt;p onclick='x()'&gt;Call &lt;b&gt;back&lt;/b&gt;&lt;/p"
    + "&gt;&lt;script&gt;alert(1)&lt;/script&gt;</property>";

  @Test
  public void richTextEditorShowsTheTextFiltered() throws Exception {
    String out = Pages.run(NOTES + "<property path='p/e' domain='RICH_TEXT'/>"
      + "<render domain='RICH_TEXT' source='p/n' target='p/n'/>"
      + "<render domain='RICH_TEXT' source='p/e' target='p/e'/>");
    // The editor text keeps the p and b tags, escaped inside the textarea, and loses the onclick
    // attribute and the script element.
    assertTrue(out, out.contains("<textarea id=\"__o3fwp.1\" name="
      + "\"__o3fwp.1\">&lt;p&gt;Call &lt;b&gt;back&lt;/b&gt;&lt;/p&gt;"
      + "</textarea>"));
    // An empty rich text value gives an editor holding an escaped br element, not an empty
    // textarea.
    assertTrue(out, out.contains("name=\"__o3fwp.2\">&lt;br&gt;</textarea>"));
    // The init call receives the editor's generated field id, the config file, the sizes and the
    // source path.
    assertTrue(out, out.contains("initializeAndRegisterWithNorvoraFormsAPI("
      + "'__o3fwp.1', 'norvora_config.js', '260px', 'auto',false, '/p/n');"));
  }

  @Test
  public void richTextEditorPrefersThePostedText() throws Exception {
    // The posted value at the same path replaces the stored notes, and its img with a javascript
    // src is removed by the filter.
    String out = Pages.run(NOTES + "<posted path='p/n'>&lt;i&gt;Posted&lt;/i"
      + "&gt;&lt;img src='javascript:y()'&gt;</posted>"
      + "<render domain='RICH_TEXT' source='p/n' target='p/n'/>");
    assertTrue(out, out.contains(">&lt;i&gt;Posted&lt;/i&gt;</textarea>"));
  }

  @Test
  public void richTextEditorOffersTheSpellcheckLocales() throws Exception {
    String out = Pages.run(NOTES + "<application-property name='norvora."
      + "spellcheck.enable'>true</application-property><code-table name="
      + "'SpellcheckLocale' default='fr-FR'><code value='en-GB'>English</code>"
      + "<code value='ga-IE'>Irish</code></code-table>"
      + "<render domain='RICH_TEXT' source='p/n' target='p/n'/>");
    assertTrue(out, out.contains("enableSpellcheckPlugin='true' ;"));
    // Each locale appears as its code followed by its text twice; the default shown is en-GB, the
    // first code, not the table's fr-FR default.
    assertTrue(out, out.contains("spellcheckLocales=[['en-GB','English',"
      + "'English'],['ga-IE','Irish','Irish']] ; spellcheckDefaultLocale="
      + "['en-GB','English','English']"));
  }

  @Test
  public void richTextLabelReachesTheFormItemUnescaped() throws Exception {
    String out = Pages.run(NOTES + "<render domain='RICH_TEXT' source='p/n' "
      + "target='p/n'><parameter name='LABEL'>O'Brien</parameter><parameter "
      + "name='MANDATORY'>true</parameter></render>");
    // The LABEL parameter reaches the form item with its apostrophe as given, while the script
    // string escapes it with a backslash.
    assertTrue(out, out.contains("__o3fwp.1 /p/n label=O'Brien domain="
      + "RICH_TEXT mandatory=true"));
    assertTrue(out, out.contains("mandatoryRichText='O\\'Brien__o3fwp.1_must "
      + "be entered'"));
  }

  @Test
  public void richTextViewShowsTheMarkupFiltered() throws Exception {
    String out = Pages.run(NOTES + "<render domain='RICH_TEXT' source='p/n'/>");
    // With no target the value is shown as markup, with the onclick attribute and the script
    // element removed.
    assertTrue(out, out.contains(
      "\n<div class=\"rich-text\"><p>Call <b>back</b></p></div>\n"));
  }

  @Test
  public void focusAreasListEachTextBesideItsCheckbox() throws Exception {
    String out = Pages.run("<request-parameter name='auditPlanID'>7"
      + "</request-parameter><request-parameter name='returnPage'>Plan"
      + "</request-parameter><property path='p/f' domain='FOCUS_AREAS'>"
      + "<focusareas><data><focusarea id='a1' text='School'/><focusarea "
      + "id='a2' text='Housing'/></data></focusareas></property>"
      + "<render domain='FOCUS_AREAS' source='p/f' target='p/f'/>");
    // Each focus area becomes a checked checkbox whose value is its text, followed by the text and
    // a br.
    assertTrue(out, out.contains("value=\"Add\"></td><td id=\"focusAreaList\">"
      + "<input checked=\"true\" id=\"a1\" name=\"a1\" onclick=\"CaseAudit."
      + "selectOrDeselect(this)\" type=\"checkbox\" value=\"School\">School<br>"
      + "<input checked=\"true\" id=\"a2\""));
    assertTrue(out, out.contains("<br></td></tr></table>"));
    // Cancel opens the returnPage parameter with Page.do appended and the audit plan id as its
    // query.
    assertTrue(out, out.contains("CaseAudit.openPage('PlanPage.do?auditPlanID"
      + "=7');\">Cancel</a>"));
    // The hidden field joins the focus area texts, each followed by a tab, in the same form that
    // the FOCUS_AREAS marshal test submits.
    assertTrue(out, out.contains("hiddenField=\"School\tHousing\t\";"));
  }

  @Test
  public void focusAreasCancelKeepsAQuotedReturnPageInItsString()
    throws Exception {
    String out = Pages.run("<request-parameter name='auditPlanID'>7"
      + "</request-parameter><request-parameter name='returnPage'>Owner's"
      + "</request-parameter><property path='p/f' domain='FOCUS_AREAS'>"
      + "<focusareas><data/></focusareas></property>"
      + "<render domain='FOCUS_AREAS' source='p/f' target='p/f'/>");
    // An apostrophe in the return page is escaped with a backslash inside the single-quoted script
    // string.
    assertTrue(out, out.contains("CaseAudit.openPage('Owner\\'sPage.do?"
      + "auditPlanID=7');\">Cancel</a>"));
  }

  @Test
  public void thumbnailPickerShowsEachEntry() throws Exception {
    String out = Pages.run("<property path='p/t'><thumbnailPicker id='tp'>"
      + "<entry id='1'><thumbnail>../a.jpg</thumbnail></entry><entry id='2'>"
      + "<thumbnail>../b.jpg</thumbnail></entry></thumbnailPicker></property>"
      + "<render style='thumbnail-picker' source='p/t'/>");
    assertTrue(out, out.contains("<div id=\"tp\"><table><tbody><tr><td class="
      + "\"thumbnail-picker-button\"><input id=\"prev-button\" onclick="
      + "\"containerScroll.gotoPrevElement();\" src=\"../Images/thumbnail-"
      + "picker/previous.png\" type=\"image\">"));
    // Each entry's thumbnail path becomes an img src, and all the entries share one row.
    assertTrue(out, out.contains("<tr><td class=\"person-thumbnail\"><img alt="
      + "\"\" src=\"../a.jpg\"></td><td class=\"person-thumbnail\"><img alt="
      + "\"\" src=\"../b.jpg\"></td></tr>"));
  }

  @Test
  public void searchBoxTakesItsTextsFromTheBundle() throws Exception {
    String out = Pages.run("<property path='p/s'>x</property>"
      + "<render domain='SEARCH' source='p/s'/>");
    assertTrue(out, out.contains("<span class=\"search-title\">Search</span>"));
    assertTrue(out, out.contains("value=\"Enter search text\""));
    // The Go control sends the search query to the search results page.
    assertTrue(out, out.contains("window.location.replace('Search_results"
      + "Page.do?searchText='+_searchQuery)};\">Go</span>"));
  }

  @Test
  public void tooltipHoldsItsRenderedData() throws Exception {
    String out = Pages.run("<property path='p/t'><tooltip id='help' "
      + "closeDelay='50'><data domain='SVR_STRING'>Ask first</data></tooltip>"
      + "</property><render style='tooltip' source='p/t'/>");
    assertTrue(out, out.contains("<div class=\"tooltip-startup-position\" "
      + "closeButtonAltText=\"Close\" closeButtonDefaultIcon=\"../Images/"
      + "tooltip/close.png\""));
    // openDelay comes out as 100 even though only closeDelay is given.
    assertTrue(out, out.contains("closeDelay=\"50\" dojoType=\"norvora."
      + "DelayedTooltipDialog\" openDelay=\"100\""));
    // The tooltip's id becomes its target node, and the data inside it is rendered through its
    // domain.
    assertTrue(out, out.contains("targetNode=\"help\" "
      + "tooltipDialogAnnouncementText=\"Tooltip dialog opened. Press Escape "
      + "to close it.\">Ask first</div>"));
  }
}
