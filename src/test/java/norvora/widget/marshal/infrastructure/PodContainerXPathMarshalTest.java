/*
 * Checks how the pod container marshal turns submitted choice, pod, column and page items into one
 * output line. Column items list pod ids per column, selected-option items become filter settings,
 * and a size choice such as list:5 becomes a list setting. A true reset flag reduces the output to
 * "reset", and a pod config flag of true produces a podUpdate line. The submit helper wraps each
 * test's items in the same property and submit elements.
 */
package norvora.widget.marshal.infrastructure;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The pod configurations of a pod container, submitted through the example.
 */
public class PodContainerXPathMarshalTest {

  /**
   * @return the output of the items submitted to the POD_CONTAINER marshal.
   */
  private static String submit(String items) throws Exception {
    return Pages.run("<property path='p/pc'></property><submit domain="
      + "'POD_CONTAINER' target='p/pc'>" + items + "</submit>");
  }

  @Test
  public void selectedPodsBecomeTheUserPageConfig() throws Exception {
    String out = submit("<item path='choice/config-console/selected-options/"
      + "a' value='a'/><item path='choice/config-console/selected-options/b' "
      + "value=''/><item path='choice/config-console/selected-options/c' "
      + "value='c'/><item path='choice/a/s/selected-options/X' value='X'/>"
      + "<item path='choice/a/s/selected-options/Y' value='Y'/><item path="
      + "'choice/c/size/L' value='list:5'/><item path='pod/a/tab-config/tc' "
      + "value='t2'/><item path='col/0' value='c,b,a'/><item path='col/1' "
      + "value=''/><item path='page/config/reset' value='false'/>");
    // Column 0 lists c,b,a, but b, whose console choice is empty, does not appear; c gets row 0
    // and a row 1, and the empty column 1 adds no pod. The choice value list:5 gives a list
    // setting of size 5.
    assertTrue(out, out.contains("\n<user-page-config><pod-config col=\"0\" "
      + "id=\"a\" row=\"1\"><pod-setting id=\"s\" type=\"filter\"><sequence>"
      + "<value>X</value><value>Y</value></sequence></pod-setting><tab-config>"
      + "<tc>t2</tc></tab-config></pod-config><pod-config col=\"0\" id=\"c\" "
      + "row=\"0\"><pod-setting id=\"L\" type=\"list\"><list size=\"5\"/>"
      + "</pod-setting></pod-config></user-page-config>\n"));
  }

  @Test
  public void savedPodIsAPodUpdate() throws Exception {
    String out = submit("<item path='choice/a/k/selected-options' value="
      + "'U'/><item path='choice/b/k/selected-options' value='V'/><item path="
      + "'pod/config/b' value='false'/><item path='pod/config/a' value="
      + "'true'/>");
    // Only pod a has its config flag set to true, so only a's filter setting appears after
    // podUpdate and b's choice does not.
    assertTrue(out, out.contains("\npodUpdate,<pod-config id=\"a\"><pod-"
      + "setting id=\"k\" type=\"filter\"><sequence><value>U</value>"
      + "</sequence></pod-setting></pod-config>\n"));
  }

  @Test
  public void resetWinsOverTheLayout() throws Exception {
    String out = submit("<item path='col/0' value='a'/><item path='page/"
      + "config/reset' value='true'/>");
    // With reset true the output is just "reset", even though a column layout was also submitted.
    assertTrue(out, out.contains("== submit POD_CONTAINER p/pc\nreset\n"));
  }
}
