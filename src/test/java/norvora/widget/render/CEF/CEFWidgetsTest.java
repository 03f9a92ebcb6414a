/*
 * Checks several small widgets rendered from page fragments. The image and property widgets
 * resolve keys from the example resource bundle, and the header and span widgets build their
 * markup from child elements. Clock and weather emit fixed gadget script includes. Inject HTML
 * keeps well-formed markup and falls back to plain text otherwise, and the loading mask's script
 * refers to its own generated id.
 */
package norvora.widget.render.CEF;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The small CEF widgets, rendered through the example.
 */
public class CEFWidgetsTest {

  /**
   * Bundle base name passed to the widgets that look up texts and image paths by key.
   */
  private static final String BUNDLE = "norvora.example.i18n.Example";

  @Test
  public void imageResolvesItsResources() throws Exception {
    String out = Pages.run("<property path='p/img'><image resource-file='"
      + BUNDLE + "' image='logo.image' hover-image='logo.hover' label="
      + "'logo.label' title='missing.key' id='i'/></property>"
      + "<render style='image' source='p/img'/>");
    assertTrue(out, out.contains("alt=\"Norvora logo\""));
    assertTrue(out, out.contains("onmouseover=\"this.src = "
      + "'../Images/logo-hover.png';\""));
    assertTrue(out, out.contains("src=\"../Images/logo.png\""));
    // A title key missing from the bundle is shown as the key itself.
    assertTrue(out, out.contains("title=\"missing.key\""));
  }

  @Test
  public void propertyShowsTheBundleText() throws Exception {
    String out = Pages.run("<property path='p/r'><resource file='" + BUNDLE
      + "' property='welcome'/></property>"
      + "<render style='property' source='p/r'/>");
    // The property key is shown as its bundle text, on a line of its own.
    assertTrue(out, out.contains("\nWelcome to Norvora\n"));
  }

  @Test
  public void htmlHeaderShowsItsLevelAndText() throws Exception {
    String out = Pages.run("<property path='p/h'><header level='2' cssclass="
      + "'t'><localizableText>Case</localizableText></header></property>"
      + "<property path='p/plain'><header level='1'>Plain</header></property>"
      + "<render style='html-header' source='p/h'/>"
      + "<render style='html-header' source='p/plain'/>");
    // The header level picks the tag name, and a class attribute appears only when cssclass is
    // given.
    assertTrue(out, out.contains("<H2 class=\"t\">Case</H2>"));
    assertTrue(out, out.contains("<H1>Plain</H1>"));
  }

  @Test
  public void spanWithAStyleAfterADomainUsesTheStyle() throws Exception {
    String out = Pages.run("<property path='p/s'><span-container>"
      + "<span cssclass='a'><data domain='SVR_STRING'>One</data></span>"
      + "<span><data style='image'><image image='t/i.png'/></data></span>"
      + "<span><data>Three</data></span></span-container></property>"
      + "<render style='span' source='p/s'/>");
    // The second span has a style after the first one used a domain and is still rendered by that
    // style as an img; the third, with neither a style nor a domain, is plain text.
    assertTrue(out, out.contains("<div><span class=\"a\">One</span><span>"
      + "<img alt=\"\" id=\"\" src=\"t/i.png\" tabIndex=\"-1\"></span>"
      + "<span>Three</span></div>"));
  }

  @Test
  public void clockIncludesTheCalendarGadget() throws Exception {
    String out = Pages.run("<property path='p/c'>x</property>"
      + "<render style='clock' source='p/c'/>");
    assertTrue(out, out.contains("<script src=\"http://www.gmodules.com/ig/"
      + "ifr?url=http://calendar.owner.example/googlecalendarviewer.xml"));
  }

  @Test
  public void weatherIncludesTheWeatherGadget() throws Exception {
    String out = Pages.run("<property path='p/w'>x</property>"
      + "<render style='weather' source='p/w'/>");
    assertTrue(out, out.contains("<script src=\"http://www.gmodules.com/ig/"
      + "ifr?url=http://www.labpixies.com/campaigns/weather/weather.xml"));
  }

  @Test
  public void injectHtmlKeepsMarkupOrFallsBackToText() throws Exception {
    // The second property has a b tag that is never closed.
    String out = Pages.run("<property path='p/ok'>&lt;p&gt;A &lt;b&gt;B"
      + "&lt;/b&gt;&lt;/p&gt;</property>"
      + "<property path='p/bad'>&lt;p&gt;Open &lt;b&gt;tag</property>"
      + "<render domain='INJECT_HTML' source='p/ok'/>"
      + "<render domain='INJECT_HTML' source='p/bad'/>");
    // Well-formed markup is kept as elements inside two nested divs.
    assertTrue(out, out.contains("<div><div><p>A <b>B</b></p></div></div>"));
    // The malformed markup is shown as its text content, with the tags dropped.
    assertTrue(out, out.contains("\nOpen tag\n"));
  }

  @Test
  public void loadingMaskRemovesItselfOnLoad() throws Exception {
    String out = Pages.run("<property path='p/m'>x</property>"
      + "<render domain='LOADING_MASK' source='p/m'/>");
    // The mask id is generated, so a regex pulls it from the output before it is expected in the
    // script that looks the node up.
    String id = out.replaceAll("(?s).*<div class=\"loading-mask\" id=\"([^\"]+)\""
      + ".*", "$1");
    assertTrue(out, out.contains("var node = dojo.byId('" + id + "');"));
  }
}
