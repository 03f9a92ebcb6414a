/*
 * Checks the two report styles. bi-report puts the report path straight into the iframe src and
 * writes the name and description into a comment inside it. bi-report-in-pod leaves src empty,
 * wraps the frame in a div and emits a lazyLoad call carrying the generated frame id and the
 * URL-encoded path, plus the pod script include.
 */
package norvora.widget.render.CEF;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The BI report frames, rendered through the example.
 */
public class BIReportTest {

  private static final String REPORT = "<property path='p/r'><bi_report "
    + "name='Caseload' description='Per worker' path='../birt/frameset?"
    + "__report=c.rptdesign&amp;back=Home.do?caseID=1' width='600' "
    + "height='400' scrolling='auto' frameborder='0'/></property>";

  @Test
  public void reportFramesItsPath() throws Exception {
    String out = Pages.run(REPORT + "<render style='bi-report' source='p/r'/>");
    assertTrue(out, out.contains("<iframe border=\"0\" frameborder=\"0\" "
      + "height=\"400\" page-id=\"frame\" scrolling=\"auto\" src=\"../birt/"
      + "frameset?__report=c.rptdesign&amp;back=Home.do?caseID=1\" title="
      + "\"Report\" width=\"600\"><!--Caseload Per worker--></iframe>"));
  }

  @Test
  public void reportInPodLoadsItsWholePathAfterThePage() throws Exception {
    String out = Pages.run(REPORT
      + "<render style='bi-report-in-pod' source='p/r'/>");
    // The frame id is generated, so a regex reads it back from the output before it is matched in
    // the lazyLoad call.
    String id = out.replaceAll("(?s).*id=\"(BIRT_IFrame_[^\"]+)\".*", "$1");
    assertTrue(out, out.contains("<div class=\"birt-iframe-wrapper\"><iframe"));
    assertTrue(out, out.contains("src=\"\" title=\"Report\""));
    // The whole path is percent-encoded as one argument, including slashes, both question marks,
    // the equals signs and the ampersand.
    assertTrue(out, out.contains("birtPod.lazyLoad(\"" + id + "\",\"..%2Fbirt"
      + "%2Fframeset%3F__report%3Dc.rptdesign%26back%3DHome.do%3FcaseID%3D1"
      + "\");"));
    assertTrue(out, out.contains("\n../CDEJ/jscript/BIReportInPod.js\n"));
  }
}
