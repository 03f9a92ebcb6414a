/*
 * Checks the list and multi-list renderers: header rows, body cells chosen by domain or style, row
 * action menus, expandable parent and child rows, the horizontal layout, empty fillers and the
 * edit list's per-cell fields. Most tests render CASES, a two-column table with two header rows
 * and three body rows, and search the output for fragments.
 */
package norvora.widget.render.infrastructure;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The list renderers, rendered through the example.
 */
public class ListWidgetsTest {

  /**
   * fullListSize is 9 but only three body rows are given; the first body row carries a modal
   * action link, and the other two use the expandable parent and child styles.
   */
  private static final String CASES = "<property path='p/c'><list id='L' "
    + "fullListSize='9'><colspec/><colspec/><thead>"
    + "<row cssClasses='top'><entry><data>Case</data></entry>"
    + "<entry><data>Sum</data></entry></row>"
    + "<row cssClasses='sub'><entry><data>Ref</data></entry>"
    + "<entry><data>USD</data></entry></row></thead><tbody>"
    + "<row><entry><data>C1</data></entry><entry><data domain='SVR_MONEY'>5"
    + "</data></entry><actions><links><link pageID='E.do' modal='true'>"
    + "<displayText>Edit</displayText></link></links></actions></row>"
    + "<row><entry><data style='list-body-parent-item'><expandableEntry "
    + "level='0'><data>C2</data></expandableEntry></data></entry>"
    + "<entry><data domain='SVR_MONEY'></data></entry></row>"
    + "<row><entry><data style='list-body-child-item'><expandableEntry>"
    + "<data>P7</data></expandableEntry></data></entry>"
    + "<entry><data>y</data></entry></row></tbody></list></property>"
    + "<render style='list' source='p/c'/>";

  @Test
  public void listRendersItsHeaderRowsAndInfo() throws Exception {
    String out = Pages.run(CASES);
    assertTrue(out, out.contains("<tr class=\"top\"><th class=\"table-header "
      + "header-first-cell\">Case</th>"));
    assertTrue(out, out.contains(">C1</td>"));
    // 3 is the number of body rows rendered, and 9 comes straight from fullListSize.
    assertTrue(out, out.contains("Displaying <span class=\"visible-items\">3"
      + "</span> of <span class=\"total-items\">9</span> items"));
  }

  @Test
  public void eachHeaderRowShowsItsOwnCells() throws Exception {
    String out = Pages.run(CASES);
    assertTrue(out, out.contains("<tr class=\"sub\"><th class=\"table-header "
      + "header-first-cell\">Ref</th>"));
  }

  @Test
  public void moneyCellKeepsTheLastCellClass() throws Exception {
    String out = Pages.run(CASES);
    // The SVR_MONEY cell is the second of two columns, so it keeps body-last-cell along with right
    // alignment; 5 is shown as 5.00, and the empty money cell in the C2 row still gets the same
    // class.
    assertTrue(out, out.contains("class=\"field  body-last-cell right \">5.00"));
    assertTrue(out, out.contains("C2</div></td><td class=\"field  "
      + "body-last-cell right \"></td></tr>"));
  }

  @Test
  public void rowActionsBecomeAMenu() throws Exception {
    String out = Pages.run(CASES);
    // The row's first cell value is repeated in a hidden span, and modal='true' makes the menu
    // item open E.do through UimDialog.openUrl after it stops the click event.
    assertTrue(out, out.contains("<span style=\"display: none;\">C1</span>"));
    assertTrue(out, out.contains("<div dojoType=\"dijit.MenuItem\" onClick=\""
      + "dojo.stopEvent(arguments[0]);norvora.util.UimDialog.openUrl('E.do?"));
    assertTrue(out, out.contains(">Edit</div>"));
  }

  @Test
  public void parentRowTogglesItsChildren() throws Exception {
    String out = Pages.run(CASES);
    // The level-0 parent gets a collapsed arrow whose click calls treeTable.displayChildren, and
    // the page loads ExpandableList.js to support it.
    assertTrue(out, out.contains("<div class=\"list-toggle list-toggle-parent "
      + "has-level \" level=\"0\"><img class=\"collapsedRow\" onclick=\""
      + "treeTable.displayChildren(arguments[0]);\" src=\"../Images/"
      + "arrow_closed_16x16.png\">C2</div>"));
    assertTrue(out, out.contains("../CDEJ/jscript/ExpandableList.js"));
  }

  @Test
  public void childRowIsIndented() throws Exception {
    String out = Pages.run(CASES);
    // The child entry gives no level, yet it is shown at level 1 and indented 15px by a blank
    // image instead of an arrow.
    assertTrue(out, out.contains("<div class=\"list-toggle list-toggle-child "
      + "has-level \" level=\"1\"><img src=\"../Images/blank.gif\" style=\""
      + "padding-left:15px;\">P7</div>"));
  }

  @Test
  public void horizontalBodyHeadsEachRow() throws Exception {
    String out = Pages.run("<property path='p/h'><list style='list-"
      + "horizontal-body'><colspec/><colspec/><tbody><row><entry><data>Name"
      + "</data></entry><entry><data>Jane</data></entry></row></tbody></list>"
      + "</property><render style='list' source='p/h'/>");
    // In the horizontal body style, the first cell of each row becomes a th that heads the row,
    // and the cells use horiz- classes in place of the body ones.
    assertTrue(out, out.contains("<tbody class=\"horiz-table-body\"><tr><th "
      + "class=\"field  horiz-body-first-cell \">Name</th><td class=\"field  "
      + "horiz-body-last-cell \">Jane</td></tr></tbody>"));
  }

  @Test
  public void multiListPutsEachListInATitlePane() throws Exception {
    String out = Pages.run("<property path='p/m'><lists cssclass='pair'>"
      + "<list id='a' collapsed='true'><title><data>A</data></title><colspec/>"
      + "<tbody><row><entry><data>a1</data></entry></row></tbody></list>"
      + "<list id='b'><title><data>B</data></title><colspec/><tbody><row>"
      + "<entry><data>b1</data></entry></row></tbody></list></lists>"
      + "</property><render style='multi-list' source='p/m'/>");
    // open is the inverse of collapsed: list a is collapsed and starts closed, while list b has no
    // collapsed attribute and starts open. The cssclass pair from lists is appended to multi-list.
    assertTrue(out, out.contains("<div class=\"multi-list pair\" dojoType=\""
      + "dijit.TitlePane\" id=\"a\" open=\"false\" title=\"A\">"));
    assertTrue(out, out.contains("<div class=\"multi-list pair\" dojoType=\""
      + "dijit.TitlePane\" id=\"b\" open=\"true\" title=\"B\">"));
    assertTrue(out, out.contains(">b1</td>"));
  }

  @Test
  public void emptyListsRenderFillers() throws Exception {
    String out = Pages.run("<property path='p/n'></property>"
      + "<render style='list' source='p/n'/>"
      + "<render style='multi-list' source='p/n'/>");
    // An empty property gives a 10px spacer for a list and a single non-breaking space for a
    // multi-list.
    assertTrue(out, out.contains("== render list p/n\n<div><div style=\""
      + "height:10px;\">&nbsp;</div></div>\n"));
    assertTrue(out, out.contains("== render multi-list p/n\n<div>&nbsp;</div>\n"));
  }

  @Test
  public void editListRegistersEachCellBelowValue() throws Exception {
    // Cells become fields __o3fwp.1 to .4 in row order below p/e/value, with row and entry indexes
    // starting at 1. Row 2 entry 1 is field 3, which shows the posted 135 over its stored 120.
    // Field 2 keeps the money value 7.5 as stored rather than 7.50, and field 4 is registered with
    // its SVR_DATETIME domain.
    String out = Pages.run("<property path='p/b'><list><colspec/><colspec/>"
      + "<tbody><row><entry><data domain='SVR_STRING'>450</data></entry>"
      + "<entry><data domain='SVR_MONEY'>7.5</data></entry></row>"
      + "<row><entry><data domain='SVR_STRING'>120</data></entry><entry><data "
      + "domain='SVR_DATETIME'>2026-12-24T09:30:00</data></entry></row>"
      + "</tbody></list></property>"
      + "<posted path='p/e/value/tbody/row[2]/entry[1]/data'>135</posted>"
      + "<render domain='EDIT_LIST' source='p/b' target='p/e'/>");
    assertTrue(out, out.contains("<input id=\"__o3fwp.3\" name=\"__o3fwp.3\" "
      + "type=\"text\" value=\"135\">"));
    assertTrue(out, out.contains(
      "__o3fwp.3 /p/e/value/tbody/row[2]/entry[1]/data label=null"));
    assertTrue(out, out.contains("<input id=\"__o3fwp.2\" name=\"__o3fwp.2\" "
      + "type=\"text\" value=\"7.5\">"));
    assertTrue(out, out.contains("__o3fwp.4 /p/e/value/tbody/row[2]/entry[2]/"
      + "data label=null domain=SVR_DATETIME"));
  }
}
