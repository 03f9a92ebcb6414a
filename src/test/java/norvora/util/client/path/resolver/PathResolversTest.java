/*
 * Tests three path resolvers through Example: each test builds a page of server-data items and
 * mount elements, appends resolve elements, runs it with Pages.run and picks each answer from the
 * printed output, mostly as a JSON object. The mount names a, e and w select the resolvers. Within
 * one run the resolves execute in order against the same server data, so later evidence flow
 * answers see the stacks that earlier resolves added or removed.
 */
package norvora.util.client.path.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The advice, evidence flow and Watson Assistant resolvers, mounted and
 * resolved through the example over the server data of the page.
 */
public class PathResolversTest {

  /**
   * Server data for user jdoe and the advice of context Home: one warning item whose link takes
   * its caseID parameter from the ${caseID} placeholder, and one info item; the resolver is
   * mounted as a.
   */
  private static final String ADVICE = "<server-data name='username'>jdoe"
    + "</server-data><server-data name='advice/Home'><advice adviceContextID="
    + "'7' timeStamp='2000' refreshIntervalInMilliSec='30' "
    + "advisorpollingfrequency='60'><item category='warning'><displayText>"
    + "Late</displayText><linkItem><link pageID='Ev.do' modal='true'>"
    + "<titleText>Open</titleText><displayText>Review</displayText><params>"
    + "<param name='caseID'>${caseID}</param></params></link></linkItem>"
    + "</item><item category='info'><displayText>Due</displayText></item>"
    + "</advice></server-data><mount name='a' class='"
    + AdvicePathResolver.class.getName() + "'/>";

  /**
   * Evidence flow XML for case 101 with its change time 2000, mounted as e.
   */
  private static final String FLOW = "<server-data name='evidence-flow/101'>"
    + "<evidenceflow><evidence type='Income'/></evidenceflow></server-data>"
    + "<server-data name='evidence-changed/101'>2000</server-data>"
    + "<mount name='e' class='" + EvidenceFlowPathResolver.class.getName()
    + "'/>";

  /**
   * @return the answer printed for the n-th resolve (1-based).
   */
  private static String answer(String out, int n) {
    // Splitting on the "== resolve" header lines leaves the text before the first resolve at index
    // 0, so n is 1-based, and only the answer's first line is kept; e.g. for "x\n== resolve
    // /a\n{}\n== resolve /b\nerror: y\n", n 2 gives "error: y".
    return out.split("== resolve [^\n]*\n")[n].split("\n")[0];
  }

  @Test
  public void adviceGetGivesTheAdviceHtmlAndPollingDetails() throws Exception {
    // The third predicate filters by category: undefined keeps both items, info drops the info
    // item, and context Other, which has no server data, gives empty HTML.
    String out = Pages.run(ADVICE
      + "<resolve path='a/get[Home][caseID=101][undefined]'/>"
      + "<resolve path='a/get[Home][caseID=101][info]'/>"
      + "<resolve path='a/get[Other][caseID=101][undefined]'/>");
    JSONObject all = new JSONObject(answer(out, 1));
    assertEquals("7", all.get("adviceContextID"));
    assertEquals("2000", all.get("timeStamp"));
    assertEquals("30", all.get("refreshIntervalInMilliSec"));
    assertEquals("60", all.get("advisorpollingfrequency"));
    // The placeholder is filled from the caseID=101 predicate, and the & between parameters is
    // escaped as &amp;.
    assertEquals("<div id=\"advisor\"><div><span>Late<a class=\"ac\" href=\""
      + "Ev.do?o3ctx=4096&amp;caseID=101\" onClick=\"Advisor."
      + "constructAndOpenModalURL(arguments[0] || window.event);\" title=\""
      + "Open\">Review</a></span><br/><img src=\"../Images/advisor_divider.png"
      + "\"/></div><div><span>Due</span><br/><img src=\"../Images/"
      + "advisor_divider.png\"/></div></div>", all.get("adviceHTML"));
    String excluded = new JSONObject(answer(out, 2)).getString("adviceHTML");
    assertTrue(excluded, excluded.contains("Late") && !excluded.contains("Due"));
    assertEquals("", new JSONObject(answer(out, 3)).get("adviceHTML"));
  }

  @Test
  public void adviceLinksCarryTheUserTokenWithSecureUrls() throws Exception {
    // With secure URLs enabled, links also carry __o3hash with the user name.
    String out = Pages.run("<application-property name='secure.urls.enabled'>"
      + "true</application-property>" + ADVICE
      + "<resolve path='a/get[Home][caseID=101][undefined]'/>");
    assertTrue(out, out.contains("caseID=101&amp;__o3hash=jdoe"));
  }

  @Test
  public void advicePingTellsWhetherTheAdviceIsNewer() throws Exception {
    // The stored time stamp is 2000: asking with 1999 reports a change, asking with 2000 reports
    // none.
    String out = Pages.run(ADVICE + "<resolve path='a/ping[7][1999]'/>"
      + "<resolve path='a/ping[7][2000]'/>");
    assertEquals("{\"hasAdviceChanged\":\"true\"}", answer(out, 1));
    assertEquals("{\"hasAdviceChanged\":\"false\"}", answer(out, 2));
  }

  @Test
  public void evidenceFlowStacksAreAddedModifiedAndRemoved() throws Exception {
    // The stack XML sits in a path predicate, escaped for the attribute and with | where a closing
    // tag's / would be, as the expected data shows; stack 1 is added, modified to version 2, read
    // back, removed, read again and removed once more.
    String out = Pages.run(FLOW
      + "<resolve path=\"e/addstack[&lt;stack caseID='101' name='A'|&gt;]\"/>"
      + "<resolve path=\"e/modifystack[&lt;stack stackID='1' name='B'&gt;"
      + "&lt;evidence type='Income'|&gt;&lt;|stack&gt;]\"/>"
      + "<resolve path='e/retrievedataxml[101]'/>"
      + "<resolve path=\"e/removestack[&lt;stack stackID='1'|&gt;]\"/>"
      + "<resolve path='e/retrievedataxml[101]'/>"
      + "<resolve path=\"e/removestack[&lt;stack stackID='1'|&gt;]\"/>");
    assertEquals("{\"stackID\":\"1\"}", answer(out, 1));
    assertEquals("{\"versionNo\":\"2\"}", answer(out, 2));
    String data = new JSONObject(answer(out, 3)).getString("dataXML");
    assertTrue(data, data.contains("<evidence type=\"Income\"/><stack caseID="
      + "\"101\" name=\"B\" stackID=\"1\" versionNo=\"2\"><evidence type="
      + "\"Income\"/></stack></evidenceflow>"));
    assertEquals("{}", answer(out, 4));
    data = new JSONObject(answer(out, 5)).getString("dataXML");
    assertTrue(data, data.contains("caseID=\"101\"") && !data.contains("stack"));
    // The second removal finds no stack 1 and prints the outer exception's message around the
    // inner one.
    assertEquals("error: DataAccessException -121615 []: DataAccessException "
      + "-121615 []: no stack 1", answer(out, 6));
  }

  @Test
  public void evidenceFlowPingTellsWhetherTheCaseChanged() throws Exception {
    // After a stack is added, asking again with 2000 reports a change, so addstack moves the
    // case's change time past 2000.
    String out = Pages.run(FLOW + "<resolve path='e/ping[101][1999]'/>"
      + "<resolve path='e/ping[101][2000]'/>"
      + "<resolve path=\"e/addstack[&lt;stack caseID='101'|&gt;]\"/>"
      + "<resolve path='e/ping[101][2000]'/>");
    assertEquals("{\"updateRequired\":\"true\"}", answer(out, 1));
    assertEquals("{\"updateRequired\":\"false\"}", answer(out, 2));
    assertEquals("{\"updateRequired\":\"true\"}", answer(out, 4));
  }

  @Test
  public void watsonAssistantGivesTheSettingsAndAnIdentityToken()
    throws Exception {
    // Settings come from server-data items; serviceInstanceID and acceptedApplicationCodes are not
    // given and come back empty.
    String out = Pages.run("<server-data name='username'>jdoe</server-data>"
      + "<server-data name='watson-assistant/enabled'>true</server-data>"
      + "<server-data name='watson-assistant/region'>eu-de</server-data>"
      + "<server-data name='watson-assistant/integrationID'>i</server-data>"
      + "<server-data name='watson-assistant/identityToken'>t</server-data>"
      + "<mount name='w' class='" + WatsonAssistantPathResolver.class.getName()
      + "'/><resolve path='w/1200000'/>");
    JSONObject details = new JSONObject(answer(out, 1));
    assertEquals("true", details.get("watsonAssistantEnabled"));
    assertEquals("eu-de", details.get("region"));
    assertEquals("i", details.get("integrationID"));
    assertEquals("", details.get("serviceInstanceID"));
    assertEquals("", details.get("acceptedApplicationCodes"));
    assertEquals("t", details.get("identityToken"));
  }

  @Test
  public void aPathWithAMissingPredicateOrStepFails() throws Exception {
    // Nine paths lack a predicate or step that the resolvers need and fail inside them; w alone
    // leaves no step after the mount name and fails in Example's own size check instead.
    String out = Pages.run(ADVICE + FLOW + "<mount name='w' class='"
      + WatsonAssistantPathResolver.class.getName() + "'/>"
      + "<resolve path='a/get[Home][caseID=101]'/><resolve path='a/ping[7]'/>"
      + "<resolve path='a/get[Home][][x]'/><resolve path='e/addstack'/>"
      + "<resolve path='e/modifystack'/><resolve path='e/removestack'/>"
      + "<resolve path='e/ping[101]'/><resolve path='e/retrievedataxml'/>"
      + "<resolve path='w/1200000/x'/><resolve path='w'/>");
    for (int n = 1; n <= 9; n++) {
      // Each inner error names the resolver's class and the path it was asked for, wrapped in the
      // outer exception.
      assertTrue(out, answer(out, n).matches("error: DataAccessException "
        + "-121615 \\[\\]: DataAccessException -121613 \\[norvora\\.util\\."
        + "client\\.path\\.resolver\\.\\w+PathResolver, /.*\\]"));
    }
    assertEquals("error: DataAccessException -121613 [/w]", answer(out, 10));
    // No answer may be a JSON object.
    assertFalse(out, out.contains("{"));
  }
}
