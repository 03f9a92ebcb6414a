/*
 * Checks that each container renderer lays out its entries and passes each entry's data to the
 * renderer that its domain or style selects. Each test puts one container in a property, renders
 * it by style through Pages.run and searches the output for one unbroken expected fragment. TEXT,
 * LINK and HEADER reach three different inner renderers, and LINK_HTML is the anchor that the link
 * entry must produce.
 */
package norvora.widget.render.infrastructure;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The containers, rendered through the example: each renders its entries
 * through the domain or style that each entry's data names (a style after a
 * domain included).
 */
public class ContainerRenderersTest {

  private static final String TEXT = "<data domain='SVR_STRING'>Text</data>";

  private static final String LINK = "<data style='link'><link pageID='L.do'>"
    + "<displayText>Go</displayText></link></data>";

  private static final String HEADER = "<data style='html-header'><header "
    + "level='4'>Head</header></data>";

  private static final String LINK_HTML = "<a class=\"ac \" href=\"L.do?"
    + "o3ctx=4096&amp;__o3rpu=\" id=\"\" tabindex=\"0\">Go</a>";

  /**
   * Wraps the data in property p/c and renders that path with the given style, so every test here
   * shares one source path.
   */
  private static String render(String style, String data) throws Exception {
    return Pages.run("<property path='p/c'>" + data + "</property>"
      + "<render style='" + style + "' source='p/c'/>");
  }

  @Test
  public void accordionRendersOnePanePerItem() throws Exception {
    // The duration is copied onto the AccordionContainer, and each item becomes a pane titled by
    // its title element, with the details' cssclass as the pane's class; item B has no cssclass
    // and so gets no class attribute at all.
    String out = render("accordion", "<accordion duration='200'><item><title>"
      + "A</title><details cssclass='x'>One</details></item><item><title>B"
      + "</title><details>Two</details></item></accordion>");
    assertTrue(out, out.contains("<div dojoType=\"dijit.layout.Accordion"
      + "Container\" duration=\"200\"><div class=\"x\" dojoType=\"dijit.layout."
      + "AccordionPane\" title=\"A\">One</div><div dojoType=\"dijit.layout."
      + "AccordionPane\" title=\"B\">Two</div></div>"));
  }

  @Test
  public void borderContainerRendersEachEntryInAPane() throws Exception {
    // Entries with no splitter or class still get empty splitter and class attributes; the
    // assertion starts in the middle of a tag so that it does not depend on the attributes written
    // before region.
    String out = render("border-container", "<borderContainer design='d'>"
      + "<entry region='top'>" + TEXT + "</entry><entry region='center'>" + LINK
      + "</entry><entry region='bottom'>" + HEADER + "</entry>"
      + "</borderContainer>");
    assertTrue(out, out.contains("region=\"top\" splitter=\"\">Text</div><div "
      + "class=\"\" dojoType=\"dijit.layout.ContentPane\" region=\"center\" "
      + "splitter=\"\">" + LINK_HTML + "</div><div class=\"\" dojoType=\"dijit."
      + "layout.ContentPane\" region=\"bottom\" splitter=\"\"><H4>Head</H4>"));
  }

  @Test
  public void borderLayoutRendersEntriesWithAConstraint() throws Exception {
    String out = render("border-layout", "<layout><component constraint="
      + "'north'>" + TEXT + "</component><component constraint='center'>" + LINK
      + "</component><component constraint='south'>" + TEXT + "</component>"
      + "<component constraint='east'>" + HEADER + "</component></layout>");
    // The expected fragment runs north, center, east with no south component between them, so this
    // test does not fix where south is placed.
    assertTrue(out, out.contains("<div id=\"border-layout\"><div class=\"north"
      + "\">Text</div><div class=\"center\">" + LINK_HTML + "</div><div class="
      + "\"east\"><H4>Head</H4></div></div>"));
  }

  @Test
  public void stackContainerRendersEachEntryAsAPage() throws Exception {
    // The id s becomes container_s, and pages are numbered from 1 in entry order (title_1 to
    // title_3), each with an empty title.
    String out = render("stack-container", "<stackContainer id='s'><entry>"
      + TEXT + "</entry><entry>" + LINK + "</entry><entry>" + HEADER
      + "</entry></stackContainer>");
    assertTrue(out, out.contains("id=\"container_s\"><div dojoType=\"dijit."
      + "layout.ContentPane\" id=\"title_1\" title=\"\">Text</div><div dojoType"
      + "=\"dijit.layout.ContentPane\" id=\"title_2\" title=\"\">" + LINK_HTML
      + "</div><div dojoType=\"dijit.layout.ContentPane\" id=\"title_3\" title"
      + "=\"\"><H4>Head</H4></div></div>"));
  }

  @Test
  public void rotatorRendersTheEntriesOfEachPane() throws Exception {
    String out = render("rotator", "<rotator><pane><entry>" + TEXT + "</entry>"
      + "<entry>" + LINK + "</entry></pane><pane><entry>" + HEADER
      + "</entry></pane></rotator>");
    assertTrue(out, out.contains("<div class=\"pane\"><div class=\"pane-item \">"
      + "Text</div><div class=\"pane-item \">" + LINK_HTML + "</div></div><div "
      + "class=\"pane\"><div class=\"pane-item \"><H4>Head</H4></div></div>"));
    // The rotator's controls are checked only by the presence of its next button.
    assertTrue(out, out.contains("rotator-next-button"));
  }
}
