/*
 * Renders an EVIDENCE_FLOW property and checks that the output embeds the Flash player, adds a UIM
 * controller with a generated id, and provides script functions that hand over the flow content
 * and drive that controller.
 */
package norvora.widget.render.evidenceflow;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The evidence flow domain, rendered through the example.
 */
public class EvidenceFlowRendererTest {

  @Test
  public void evidenceFlowEmbedsThePlayerAndHandsItTheContent()
    throws Exception {
    // The content is escaped XML, which is unescaped once when read from the property.
    String out = Pages.run("<property path='p/f'><evidenceflow>&lt;flow "
      + "caseID=\"1\"/&gt;</evidenceflow></property>"
      + "<render domain='EVIDENCE_FLOW' source='p/f'/>");
    // The controller id matches u_ followed by digits, and the back reference requires the iframe
    // id to be iframe- plus that same id.
    assertTrue(out, out.matches("(?s).*<div class=\"nested-uim-container\">"
      + "<object [^>]*id=\"EvidenceFlow\"[^>]*><param name=\"src\" value=\""
      + "../flex/EvidenceFlow.swf\">.*<embed [^>]*src=\"../flex/EvidenceFlow"
      + ".swf\"[^>]*>.*</object><div dojoType=\"norvora.UIMController\" id=\""
      + "(u_\\d+)\" [^>]*iframeId=\"iframe-\\1\".*"));
    // The content comes back as a JavaScript string with its quotes backslash-escaped.
    assertTrue(out, out.contains("function getContentXML(){\nvar contentXML = "
      + "\"<flow caseID=\\\"1\\\"/>\";\nreturn contentXML;\n}\n"));
    // Both functions and the later lookup must name the same controller id.
    assertTrue(out, out.matches("(?s).*function coverChanged\\(url\\)\\{\nvar "
      + "uimController = dijit.byId\\(\"(u_\\d+)\"\\);\nuimController.setURL\\("
      + "url\\);\nuimController.loadPage\\(\\);\n.*function "
      + "refreshUIMControllerSrc\\(\\)\\{\nvar uimController = dijit.byId\\(\""
      + "\\1\"\\);\nuimController.getIFrame\\(\\).contentWindow.location."
      + "reload\\(true\\);\n.*dijit.byId\\('\\1'\\).*"));
  }
}
