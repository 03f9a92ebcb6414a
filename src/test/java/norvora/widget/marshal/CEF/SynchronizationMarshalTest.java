/*
 * Checks that submitted evidence selections are gathered into one evidence element; the id after
 * evidenceID in each item path becomes the id attribute, and the item value becomes the value
 * attribute.
 */
package norvora.widget.marshal.CEF;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The evidence selections, submitted through the example.
 */
public class SynchronizationMarshalTest {

  @Test
  public void selectionsBecomeEvidenceElements() throws Exception {
    String out = Pages.run("<property path='p/s' domain="
      + "'SYNCHRONIZATION_SELECT_BOX'></property>"
      + "<submit domain='SYNCHRONIZATION_SELECT_BOX' target='p/s'>"
      + "<item path='ev/evidenceID/7/Action/Accept' value='ACC'/>"
      + "<item path='ev/evidenceID/8/Action/Reject' value='R&amp;J'/></submit>");
    // R&amp;J in the page source is the value R&J, which is escaped again in the output attribute.
    assertTrue(out, out.contains("<evidence><evidenceID id=\"7\" value=\"ACC\"/>"
      + "<evidenceID id=\"8\" value=\"R&amp;J\"/></evidence>"));
  }
}
