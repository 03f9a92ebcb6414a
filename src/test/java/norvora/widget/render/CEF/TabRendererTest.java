/*
 * Checks how the TAB domain lays tab links out in rows, how it adds secure URL tokens and how it
 * reads the tab XML from a serialised DOM. The rows helper generates the given number of tab links
 * with one focused, renders them and rewrites the output into a compact bracket form, so that the
 * row layout can be asserted as a short string. The last test bypasses the page runner: it
 * serialises a parsed document into bytes, stores them in a data accessor as a Blob and drives the
 * renderer context and field builder directly.
 */
package norvora.widget.render.CEF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import norvora.example.Pages;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.util.xml.HTMLSerializer;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

/**
 * The tabs, rendered through the example: three to a row, the row of the
 * focused tab last and a shorter row first.
 */
public class TabRendererTest {

  /**
   * @return the rows of the rendered tabs, each as "[name name ...]".
   */
  private static String rows(int tabs, int focus) throws Exception {
    // Tab i is front when it equals focus and back otherwise; each tab gets the URL Ti.do and the
    // name Ti.
    StringBuilder links = new StringBuilder();
    for (int i = 1; i <= tabs; i++) {
      links.append("<LINK FOCUS='").append(i == focus ? "front" : "back")
        .append("' URL='T").append(i).append(".do' TAB_NAME='T").append(i)
        .append("' TAB_IMAGE='t.png'/>");
    }
    String out = Pages.run("<property path='p/t'><LINK>" + links
      + "</LINK></property><render domain='TAB' source='p/t'/>");
    // Each list item becomes a space, its name and its class, and each row list becomes brackets;
    // for 4 tabs with tab 1 focused this yields [ T4back][ T1front T2back T3back].
    return out.replaceAll("<li class=\"(\\w+)\"><a href=\"(T\\d)\\.do\" "
      + "title=\"\\2\">\\2</a></li>", " $2$1").replace("<div class=\""
      + "tabbed-menu\"><ul>", "[").replace("</ul></div>", "]");
  }

  @Test
  public void rendersTheLinksThreeToARow() throws Exception {
    // Four tabs split into a row of one, shown first, and a row of three that holds the focused
    // tab, shown last.
    String out = rows(4, 1);
    assertTrue(out, out.contains("<div>[ T4back][ T1front T2back T3back]"
      + "</div>"));
  }

  @Test
  public void fullRowsLeaveNoEmptyRow() throws Exception {
    // Six tabs fill two rows exactly; the focused tab 5 is already in the second, so the rows keep
    // their order and no empty row is made.
    String out = rows(6, 5);
    assertTrue(out, out.contains("<div>[ T1back T2back T3back]"
      + "[ T4back T5front T6back]</div>"));
    assertEquals(out, -1, out.indexOf("[]"));
  }

  @Test
  public void secureUrlsCarryTheTokenBeforeTheFragment() throws Exception {
    String out = Pages.run("<attribute scope='session' name="
      + "'secureURLsUsernameInfo'>jsmith</attribute><application-property "
      + "name='secure.urls.enabled'>true</application-property><property "
      + "path='p/t'><LINK><LINK FOCUS='front' URL='A.do#notes' TAB_NAME='A' "
      + "TAB_IMAGE='t.png'/><LINK FOCUS='back' URL='B.do?id=2#top' TAB_NAME="
      + "'B' TAB_IMAGE='t.png'/></LINK></property><render domain='TAB' "
      + "source='p/t'/>");
    // With secure URLs on and a user in the session, the token parameter goes before the fragment,
    // after a question mark when there is no query and after &amp; when there is one.
    assertTrue(out, out.contains("href=\"A.do?__o3hash=jsmith#notes\""));
    assertTrue(out, out.contains("href=\"B.do?id=2&amp;__o3hash=jsmith#top\""));
  }

  /** A field value held as bytes, as the host hands a serialised document. */
  private static class Blob extends norvora.util.type.Blob {

    /**
     * Byte array handed back by copyBytes as it is, without a copy.
     */
    private final byte[] bytes;

    Blob(byte[] bytes) {
      this.bytes = bytes;
    }

    public byte[] copyBytes() {
      return bytes;
    }
  }

  @Test
  public void tabsFromASerialisedDocument() throws Exception {
    // The tab links are parsed into a DOM document and written with Java serialisation, giving the
    // bytes that the Blob carries.
    Document links = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new ByteArrayInputStream(("<LINK><LINK FOCUS='front' URL='A.do'"
        + " TAB_NAME='A' TAB_IMAGE='t.png'/><LINK FOCUS='back' URL='B.do' "
        + "TAB_NAME='B' TAB_IMAGE='t.png'/></LINK>")
          .getBytes(StandardCharsets.UTF_8)));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(links);
    DataAccessor data = new DataAccessor(Locale.US);
    // The property is added with no domain; its value is the Blob holding the serialised document.
    data.addProperty("p/t", null, new Blob(bytes.toByteArray()));
    // TestPage names the page the context renders for.
    RendererContext context = new RendererContext(data, "TestPage");
    FieldBuilder tabs = ComponentBuilderFactory.createFieldBuilder();
    tabs.setDomain(context.getDomain("TAB"));
    tabs.setSourcePath("p/t");
    DocumentFragment fragment = DocumentBuilderFactory.newInstance()
      .newDocumentBuilder().newDocument().createDocumentFragment();
    // Renders into an empty fragment of a fresh document, which is then serialised as XHTML for
    // matching.
    context.render(tabs.getComponent(), fragment, new RendererContract());
    String out = HTMLSerializer.toString(fragment, HTMLSerializer.Method.XHTML);
    // Without secure URLs the links carry no token.
    assertTrue(out, out.contains("<li class=\"front\"><a href=\"A.do\" "
      + "title=\"A\">A</a></li><li class=\"back\">"));
  }
}
