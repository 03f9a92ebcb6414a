/*
 * Checks that edit-list cells submitted by path are rebuilt into a list whose rows follow the row
 * index in each path, not the order in which the items arrive.
 */
package norvora.widget.marshal.infrastructure;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The cells of an edit list, submitted through the example.
 */
public class EditListXPathMarshalTest {

  @Test
  public void cellsBecomeRowsInRowOrder() throws Exception {
    String out = Pages.run("<property path='p/e/value' domain='EDIT_LIST'>"
      + "</property><submit domain='EDIT_LIST' target='p/e/value'>"
      + "<item path='tbody/row[2]/entry[1]/data' value='135' "
      + "domain='SVR_STRING'/><item path='tbody/row[1]/entry[1]/data' "
      + "value='' domain='SVR_MONEY'/></submit>");
    // row[1] comes second in the input but first in the output; its empty value gives a
    // self-closed entry that still keeps its SVR_MONEY domain.
    assertTrue(out, out.contains("<list><tbody><row><entry domain=\"SVR_MONEY\""
      + "/></row><row><entry domain=\"SVR_STRING\">135</entry></row></tbody>"
      + "</list>"));
  }
}
