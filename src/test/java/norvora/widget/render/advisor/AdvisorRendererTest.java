/*
 * Renders two ADVISOR properties in one page, one with two advice items and one empty, and checks
 * the table of item texts with their links, the empty container for no advice, and the script URI
 * and load and unload setup that the domain adds.
 */
package norvora.widget.render.advisor;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The advisor domain and its advice-item style, rendered through the example.
 */
public class AdvisorRendererTest {

  @Test
  public void advisorShowsEachItemsTextAndLinks() throws Exception {
    // The first item has a category and a link item whose display text uses the SVR_STRING domain;
    // the second has text only.
    String out = Pages.run("<property path='p/adv'><advice><item category="
      + "'warning'><displayText>Late</displayText><linkItem><link pageID="
      + "'Ev.do'><displayText domain='SVR_STRING'>Review</displayText>"
      + "</link></linkItem></item><item><displayText>Due</displayText>"
      + "</item></advice></property><property path='p/none'><advice/>"
      + "</property><render domain='ADVISOR' source='p/adv'/>"
      + "<render domain='ADVISOR' source='p/none'/>");
    // Each item becomes a table row and links use the action-control anchor; the empty advice
    // still renders an advisor div.
    assertTrue(out, out.contains("<div id=\"advisor\"><table><tr><td>Late"
      + "<a class=\"ac \" href=\"Ev.do?o3ctx=4096&amp;__o3rpu=\" id=\"\" "
      + "tabindex=\"0\">Review</a></td></tr><tr><td>Due</td></tr></table>"
      + "</div>\n== render ADVISOR p/none\n<div id=\"advisor\"></div>\n"));
    assertTrue(out, out.contains("\n../CDEJ/jscript/refreshAdvisor.js\n"));
    // The setup script passes an empty exclusion list and the loading-icon alt text.
    assertTrue(out, out.contains("\nAdvisor.setExcludedAdviceItemTypes(\"\");"
      + "\nAdvisor.setAltTextForLoadingIcon(\"Loading advice\");\n"
      + "dojo.addOnLoad(function(){Advisor.onLoadHandler();});\n"
      + "dojo.addOnUnload(function(){Advisor.unLoad();});\n"));
  }
}
