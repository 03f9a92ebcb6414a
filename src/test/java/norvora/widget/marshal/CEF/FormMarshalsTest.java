/*
 * Checks three form marshals by passing submitted items through Pages.run and matching the "==
 * submit DOMAIN path" block in its output. The select box joins its selected option values with
 * commas. The focus areas keep the single tab-separated item value exactly as given. Rich text
 * stores the editor markup, which a later render in the same page shows inside a rich-text div.
 */
package norvora.widget.marshal.CEF;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The marshals of the form widgets, assembling submitted form items through
 * the example.
 */
public class FormMarshalsTest {

  @Test
  public void ajaxSelectBoxJoinsTheValues() throws Exception {
    String out = Pages.run("<property path='p/s'/>"
      + "<submit domain='AJAX_SELECT_BOX' target='p/s'>"
      + "<item path='choice/f/selected-options/A' value='A'/>"
      + "<item path='choice/f/selected-options/C' value='C'/></submit>");
    // Options A and C are joined as "A,C" in item order, with no trailing comma.
    assertTrue(out, out.contains("== submit AJAX_SELECT_BOX p/s\nA,C\n"));
  }

  @Test
  public void focusAreasTakeTheHiddenFieldValue() throws Exception {
    String out = Pages.run("<property path='p/f' domain='FOCUS_AREAS'/>"
      + "<submit domain='FOCUS_AREAS' target='p/f'>"
      + "<item value='School&#9;Housing&#9;'/></submit>");
    assertTrue(out, out.contains("== submit FOCUS_AREAS p/f\n"
      + "School\tHousing\t\n"));
  }

  @Test
  public void richTextTakesTheEditorValue() throws Exception {
    String out = Pages.run("<property path='p/n' domain='RICH_TEXT'/>"
      + "<submit domain='RICH_TEXT' target='p/n'>"
      + "<item value='&lt;p&gt;New&lt;/p&gt;'/></submit>"
      + "<render domain='RICH_TEXT' source='p/n'/>");
    assertTrue(out, out.contains("== submit RICH_TEXT p/n\n<p>New</p>\n"));
    assertTrue(out, out.contains("<div class=\"rich-text\"><p>New</p></div>"));
  }
}
