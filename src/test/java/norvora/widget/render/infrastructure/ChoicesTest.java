/*
 * Checks the CHOICE domain's renderings for the multiple, single radio, dropdown, list dropdown
 * and db-single types, the error for another type, and the PAGE_LOAD_TIMER domain. The choice
 * helper builds one property over three coded options with the last selected, rendered with source
 * and target both p/c and id f, so each test varies only the choice attributes. Field names follow
 * the __o3fwp numbering of the example page, and radio ids append the option position to the
 * shared field name.
 */
package norvora.widget.render.infrastructure;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The choice renderer, its select renderers and the page load timer,
 * rendered through the example.
 */
public class ChoicesTest {

  /**
   * Code table giving the option labels Alpha, Beta and Gamma.
   */
  private static final String CODES = "<code-table name='Choice'>"
    + "<code value='A'>Alpha</code><code value='B'>Beta</code>"
    + "<code value='C'>Gamma</code></code-table>";

  /**
   * @return a choice property p/c over the codes A, B, C with C selected,
   *         and its rendering as a CHOICE field with the id f.
   */
  private static String choice(String attributes) {
    return CODES + "<property path='p/c'><choice " + attributes + ">"
      + "<options><sequence domain='CHOICE'><value>A</value><value>B</value>"
      + "<value>C</value></sequence></options><selections><sequence domain="
      + "'CHOICE'><value>C</value></sequence></selections></choice></property>"
      + "<render domain='CHOICE' source='p/c' target='p/c' id='f'/>";
  }

  @Test
  public void multipleChoiceChecksTheSelectedCodes() throws Exception {
    // Option B is marked display='false', so it gets no checkbox and its label does not appear.
    String out = Pages.run(choice("type='multiple' maxcols='2'")
      .replace("<value>B</value>", "<value display='false'>B</value>"));
    // Two columns each take 50%, and each checkbox sits in a container whose id and name end with
    // its code.
    assertTrue(out, out.contains("<tr><td width=\"50%\"><span class="
      + "\"checkbox-container\" id=\"cbc_A\" name=\"cbc_A\"><input class="
      + "\"checkbox-control norvora-checkbox\" id=\"__o3fwp.1\" name="
      + "\"__o3fwp.1\" title=\"Alpha\" type=\"checkbox\" value=\"A\">"));
    // Numbering skips the hidden option, so A is field 1 and C field 2; C is checked because it is
    // selected.
    assertTrue(out, out.contains("<input checked class=\"checkbox-control "
      + "norvora-checkbox\" id=\"__o3fwp.2\" name=\"__o3fwp.2\" title=\"Gamma\""
      + " type=\"checkbox\" value=\"C\">"));
    assertTrue(out, !out.contains("Beta"));
    // The example's field listing maps field 2 to the selected-options path for C, with its label
    // and domain.
    assertTrue(out, out.contains("__o3fwp.2 /p/c/choice/f/selected-options/C "
      + "label=Gamma domain=CHOICE"));
  }

  @Test
  public void singleChoiceIsRadioButtonsInRowsOfMaxcols() throws Exception {
    String out = Pages.run(choice("type='single' display-type='radio-button'"
      + " maxcols='2'"));
    // With two columns the third option starts a second row; the radios share the name __o3fwp.1
    // and their ids add the position, so C is __o3fwp.13.
    assertTrue(out, out.contains("</td></tr><tr><td><input checked=\"true\" "
      + "class=\"radiobutton-control norvora-checkbox\" id=\"__o3fwp.13\" "
      + "name=\"__o3fwp.1\" title=\"Gamma\" type=\"radio\" value=\"C\">"));
    assertTrue(out, out.contains("<div class=\"radiobutton-label\">Alpha"));
  }

  @Test
  public void dropdownChoiceNeedsNoMaxcols() throws Exception {
    String out = Pages.run(choice("type='single' display-type='dropdown'"));
    // The dropdown lists every option, B included, in one select and marks the selected code.
    assertTrue(out, out.contains("<table filter-id=\"f\"><tbody><tr><td>"
      + "<select class=\"codetable\" id=\"__o3fwp.1\" name=\"__o3fwp.1\" "
      + "size=\"1\"><!--filler--><option title=\"Alpha\" value=\"A\">Alpha"
      + "</option><option title=\"Beta\" value=\"B\">Beta</option><option "
      + "selected title=\"Gamma\" value=\"C\">Gamma</option></select>"));
  }

  @Test
  public void listDropdownChoiceShowsTheTitles() throws Exception {
    String out = Pages.run("<property path='p/c'><choice type='single' "
      + "display-type='listdropdown'><options><sequence domain='SVR_STRING'>"
      + "<value title='Dublin'>DUB</value><value title='Cork'>ORK</value>"
      + "</sequence></options><selections><sequence><value>ORK</value>"
      + "</sequence></selections></choice></property>"
      + "<render domain='CHOICE' source='p/c' target='p/c' id='f'/>");
    // Labels come from each value's title attribute rather than from a code table.
    assertTrue(out, out.contains("<option title=\"Dublin\" value=\"DUB\">"
      + "Dublin</option><option selected title=\"Cork\" value=\"ORK\">Cork"
      + "</option></select>"));
  }

  @Test
  public void dbSingleChoiceIsRadioButtonsOfTheValues() throws Exception {
    String out = Pages.run("<property path='p/c'><choice type='db-single' "
      + "maxcols='3'><options><sequence domain='SVR_STRING'><value>Ann</value>"
      + "<value>Tom</value></sequence></options><selections><sequence>"
      + "<value>Tom</value></sequence></selections></choice></property>"
      + "<render domain='CHOICE' source='p/c' target='p/c' id='f'/>");
    // With the SVR_STRING domain the radios show the raw values, and the ids again add the
    // positions 1 and 2 to the shared name.
    assertTrue(out, out.contains("<table><tbody><tr><td><input id=\"__o3fwp.11"
      + "\" name=\"__o3fwp.1\" title=\"Ann\" type=\"radio\" value=\"Ann\">Ann"
      + "</td><td><input checked=\"true\" id=\"__o3fwp.12\" name=\"__o3fwp.1\" "
      + "title=\"Tom\" type=\"radio\" value=\"Tom\">Tom</td></tr>"));
  }

  @Test
  public void otherChoiceTypesNeedTheirOwnPlugIn() throws Exception {
    String out = Pages.run(choice("type='ranked' display-type='list'"));
    // The ranked type with a list display yields an error naming ranked-list instead of markup.
    assertTrue(out, out.contains("== render CHOICE p/c\nerror: "));
    assertTrue(out, out.contains("ranked-list"));
  }

  @Test
  public void pageLoadTimerIncludesItsScript() throws Exception {
    String out = Pages.run("<property path='p/t'>x</property>"
      + "<render domain='PAGE_LOAD_TIMER' source='p/t' target='p/t'/>");
    // The timer renders an empty loadingtime div and adds its script to the page's script URIs.
    assertTrue(out, out.contains("\n<p><div id=\"loadingtime\"></div></p>\n"));
    assertTrue(out, out.contains("== script uris\n"
      + "../CDEJ/jscript/PageLoadTimer.js\n"));
  }
}
