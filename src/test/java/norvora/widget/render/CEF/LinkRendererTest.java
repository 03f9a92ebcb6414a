/*
 * Checks the link and button-link styles by rendering a link property through the example and
 * matching the anchor markup. Internal page IDs get an o3ctx parameter first, then the link's own
 * parameters, then __o3rpu set to the current page URI taken from the request info; external URLs
 * get only their own parameters. Texts and image labels given as keys are looked up in the
 * resource bundle named by textresource.
 */
package norvora.widget.render.CEF;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The link and button-link styles, rendered through the example.
 */
public class LinkRendererTest {

  /**
   * Resource bundle in which the display, title and label keys are looked up.
   */
  private static final String BUNDLE = "norvora.example.i18n.Example";

  @Test
  public void linkCarriesParamsTextsAndReturnPage() throws Exception {
    String out = Pages.run(
      "<request-info name='current-page-uri'>Home.do</request-info>"
        + "<property path='p/link'><link pageID='Case.do' id='c' textresource='"
        + BUNDLE + "'><displayText>home.text</displayText>"
        + "<titleText>home.title</titleText>"
        + "<params><param name='caseID'>7</param><param name='t'>x</param>"
        + "</params></link></property>"
        + "<render style='link' source='p/link'/>");
    // The order is o3ctx, then the link params in document order, then the return page.
    assertTrue(out, out.contains("href=\"Case.do?o3ctx=4096&amp;caseID=7"
      + "&amp;t=x&amp;__o3rpu=Home.do\""));
    assertTrue(out, out.contains("title=\"Go to the home page\""));
    assertTrue(out, out.contains(">Home page</a>"));
  }

  @Test
  public void externalLinkGetsOnlyItsParams() throws Exception {
    String out = Pages.run("<property path='p/link'><link pageID="
      + "'http://example.org/a?b=1'><displayText>A</displayText><params>"
      + "<param name='c'>2</param></params></link></property>"
      + "<render style='link' source='p/link'/>");
    // The URL already has a query, so the extra parameter is joined with an ampersand, and no
    // o3ctx or return page is added.
    assertTrue(out, out.contains("href=\"http://example.org/a?b=1&amp;c=2\""));
  }

  @Test
  public void modalSizeWithHeightOnlyIsValidScript() throws Exception {
    String out = Pages.run("<property path='p/link'><link pageID='M.do'"
      + " modal='true' modalHeight='300'/></property>"
      + "<render style='link' source='p/link'/>");
    // With only a height given, the size object holds just that entry, and the dialog module is
    // required.
    assertTrue(out, out.contains(",{height:300});"));
    assertTrue(out, out.contains("require(['curam/util/UimDialog']);"));
  }

  @Test
  public void modalLinkEncodesItsParamsAndKeepsItsUrlInTheString()
    throws Exception {
    String out = Pages.run("<request-info name='current-page-uri'>"
      + "Person.do%3Fname%3DO'Hara</request-info><property path='p/link'>"
      + "<link pageID='M.do' modal='true'><params><param name='firm'>Dunne "
      + "&amp; Sons</param><param name='q'>a=b</param></params></link>"
      + "</property><render style='link' source='p/link'/>");
    // Parameter values are URL-encoded, so Dunne & Sons becomes Dunne+%26+Sons and a=b becomes
    // a%3Db, while the current page URI is passed on as given.
    assertTrue(out, out.contains("href=\"M.do?o3ctx=4096&amp;firm=Dunne+%26+"
      + "Sons&amp;q=a%3Db&amp;__o3rpu=Person.do%3Fname%3DO'Hara\""));
    // In the onclick script the same URL sits inside a single-quoted string, so the apostrophe in
    // the return page is escaped with a backslash.
    assertTrue(out, out.contains("openUrl('M.do?o3ctx=4096&amp;firm=Dunne+%26"
      + "+Sons&amp;q=a%3Db&amp;__o3rpu=Person.do%3Fname%3DO\\'Hara',{});"));
  }

  @Test
  public void eachImageGetsItsOwnLabel() throws Exception {
    String out = Pages.run("<property path='p/link'><link pageID='I.do'"
      + " textresource='" + BUNDLE + "'>"
      + "<image image='home.image' label='home.image.label'/>"
      + "<image image='logo.image' label='logo.label'/></link></property>"
      + "<render style='link' source='p/link'/>");
    // Each image label key is resolved on its own, so the two images get different alt texts.
    assertTrue(out, out.contains("<img alt=\"Home icon\" src=\"../Images/home.png\">"
      + "<img alt=\"Norvora logo\" src=\"../Images/logo.png\">"));
  }

  @Test
  public void emptyLinkRendersAnEmptyAnchor() throws Exception {
    String out = Pages.run("<property path='p/link'><link pageID='E.do'/>"
      + "</property><render style='link' source='p/link'/>");
    // A link with no text or image still yields an anchor, empty but focusable.
    assertTrue(out, out.contains("tabindex=\"0\"></a>"));
  }

  @Test
  public void buttonLinkWrapsTheLink() throws Exception {
    String out = Pages.run("<property path='p/link'><link pageID='B.do'>"
      + "<displayText>Go</displayText></link></property>"
      + "<render style='button-link' source='p/link'/>");
    // The button style wraps the same anchor in the button-center div; with no current page the
    // return page parameter is empty.
    assertTrue(out, out.contains("<div class=\"actioncontrol-button-center\">"
      + "<a class=\"ac \" href=\"B.do?o3ctx=4096&amp;__o3rpu=\""));
  }
}
