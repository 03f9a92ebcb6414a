/*
 * Checks how horizontal-list-body renders an evidence list that uses a code table of
 * synchronization actions. A SYNCHRONIZATION_SELECT_BOX cell renders checkboxes whose values and
 * labels come from the code table. A SYNCHRONIZATION_ACTION_CODE cell registers a form item under
 * the target path, followed by evidenceID, the evidence id, Action and the code text. Colspec
 * widths go onto the cells, and the title and two header rows give a collapsible heading and a
 * spanning header.
 */
package norvora.widget.render.CEF;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The evidence list and its accept/reject selection, rendered through the
 * example.
 */
public class EvidenceListTest {

  /**
   * The code table holds ACC and REJ, with ACC as the default. Evidence 7 uses the select box
   * domain and evidence 8 the action code domain, and the render target p/s/ev is the prefix of
   * the form item paths.
   */
  private static final String EVIDENCE = "<code-table name='"
    + "SynchronizationAction' default='ACC'><code value='ACC'>Accept</code>"
    + "<code value='REJ'>Reject</code></code-table>"
    + "<property path='p/e'><list><title><data>Identical</data></title>"
    + "<colspec colwidth='60%' style='highlight'/><colspec colwidth='40%'/>"
    + "<thead><row style='header_top'><entry><data>Evidence</data></entry>"
    + "</row><row style='header_bottom'><entry><data>Type</data></entry>"
    + "<entry><data>Action</data></entry></row></thead><tbody>"
    + "<row><entry><data>Income</data></entry><entry><data domain="
    + "'SYNCHRONIZATION_SELECT_BOX'><evidence evidenceID='7'/></data></entry>"
    + "</row><row><entry><data>Address</data></entry><entry><data domain="
    + "'SYNCHRONIZATION_ACTION_CODE'><evidence evidenceID='8'/></data>"
    + "</entry></row></tbody></list></property>"
    + "<render style='horizontal-list-body' source='p/e/list' target='p/s/ev'/>";

  @Test
  public void evidenceListOffersAcceptAndReject() throws Exception {
    String out = Pages.run(EVIDENCE);
    assertTrue(out, out.contains("<h2 class=\"collapse\">Identical</h2>"));
    // The top header row has one entry, so it spans both columns of the bottom header row.
    assertTrue(out, out.contains("<th class=\"first-header-expanding-list\" "
      + "colspan=\"2\"><span>Evidence</span></th>"));
    assertTrue(out, out.contains("<img alt=\"Warning\" id=\"warning-icon\""));
    // The Accept checkbox takes the code ACC as its value and the code text as its title.
    assertTrue(out, out.contains("<input id=\"__o3fwp.1\" name=\"__o3fwp.1\" "
      + "title=\"Accept\" type=\"checkbox\" value=\"ACC\">"));
    // The action-code cell registers a form item whose path ends in evidenceID/8/Action/Reject,
    // with no label.
    assertTrue(out, out.contains(" /p/s/ev/evidenceID/8/Action/Reject label="
      + "null domain=SYNCHRONIZATION_ACTION_CODE"));
  }

  @Test
  public void selectionLabelsFollowTheCheckboxes() throws Exception {
    String out = Pages.run(EVIDENCE);
    // Each checkbox is followed by its code text in the same cell.
    assertTrue(out, out.contains("value=\"REJ\">Reject</td>"));
  }

  @Test
  public void cellsAfterASelectionStayText() throws Exception {
    String out = Pages.run(EVIDENCE);
    assertTrue(out, out.contains(">Address</td>"));
    // A text cell that follows a selection cell renders as text, not as a checkbox value.
    assertFalse(out, out.contains("value=\"Address\""));
  }

  @Test
  public void cellsTakeTheirColumnWidth() throws Exception {
    String out = Pages.run(EVIDENCE);
    // The first colspec's width of 60% becomes an inline width on the first column's cells.
    assertTrue(out, out.contains("<td class=\"field first-field\" style=\""
      + "width:60%\">Income</td>"));
  }
}
