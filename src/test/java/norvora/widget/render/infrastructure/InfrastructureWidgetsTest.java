/*
 * Checks the host, text and link adapter renderers through Pages.run scripts that set properties,
 * sometimes post values, and render by domain with or without a target.
 */
package norvora.widget.render.infrastructure;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The host, text and adapter renderers, rendered through the example.
 */
public class InfrastructureWidgetsTest {

  private static final String LINK = "<property path='p/l'><link pageID="
    + "'L.do'><displayText>Go</displayText></link></property>";

  @Test
  public void hostRendersItsDataByStyle() throws Exception {
    // The host chooses its inner renderer from the data's style, so html-header with level 3
    // yields an H3.
    String out = Pages.run("<property path='p/h'><host><data style="
      + "'html-header'><header level='3'>Hosted</header></data></host>"
      + "</property><render domain='HOST' source='p/h'/>");
    assertTrue(out, out.contains("<H3>Hosted</H3>"));
  }

  @Test
  public void textIsAnInputOnlyWithATarget() throws Exception {
    // The first render has no target and prints the stored Jane as plain text; the second has a
    // target, so it becomes input __o3fwp.1 showing the posted Joan and registers that field
    // against /p/n with an empty label.
    String out = Pages.run("<property path='p/n'>Jane</property>"
      + "<posted path='p/n'>Joan</posted>"
      + "<render domain='TEXT' source='p/n'/>"
      + "<render domain='TEXT' source='p/n' target='p/n'/>");
    assertTrue(out, out.contains("== render TEXT p/n\nJane\n"));
    assertTrue(out, out.contains("<input class=\"text\" id=\"__o3fwp.1\" "
      + "name=\"__o3fwp.1\" type=\"text\" value=\"Joan\">"));
    assertTrue(out, out.contains("__o3fwp.1 /p/n label= domain=TEXT"));
  }

  @Test
  public void viewAdapterRendersTheConfiguredStyle() throws Exception {
    String out = Pages.run(LINK
      + "<render domain='LINK_WIDGET' source='p/l'/>");
    assertTrue(out, out.contains("href=\"L.do?o3ctx=4096&amp;__o3rpu=\""));
  }

  @Test
  public void editAdapterRendersTheConfiguredStyle() throws Exception {
    // With a target, the same domain still renders the link's display text as an anchor.
    String out = Pages.run(LINK
      + "<render domain='LINK_WIDGET' source='p/l' target='p/l'/>");
    assertTrue(out, out.contains(">Go</a>"));
  }
}
