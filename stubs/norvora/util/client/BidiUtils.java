/*
 * Stand-in of the Norvora web client (the host): support for right-to-left
 * languages. The page is bidi when the user's language is written right to
 * left.
 */
package norvora.util.client;

import java.util.Set;

import norvora.util.common.path.DataAccessor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Marks text with its direction in right-to-left pages.
 */
public final class BidiUtils {

  private static final Set<String> RTL_LANGUAGES =
    Set.of("ar", "he", "iw", "fa", "ur");

  /** Left-to-right embedding. */
  private static final char LRE = '\u202a';

  /** Pop directional formatting. */
  private static final char PDF = '\u202c';

  private BidiUtils() {
  }

  /**
   * @return true when the user's language is written right to left.
   */
  public static boolean isBidi() {
    DataAccessor data = DataAccessor.current();
    return data != null
      && RTL_LANGUAGES.contains(data.getLocale().getLanguage());
  }

  /**
   * @return the text wrapped in Unicode embedding controls.
   */
  public static String addEmbedingUCC(String text) {
    return LRE + text + PDF;
  }

  /**
   * Appends the text in a span that carries its direction.
   */
  public static void appendSpanNode(Node node, String text) {
    Element span = node.getOwnerDocument().createElement("span");
    span.setAttribute("dir", "auto");
    span.appendChild(node.getOwnerDocument().createTextNode(text));
    node.appendChild(span);
  }

  /**
   * @return markup of a span holding the text, with its direction.
   */
  public static String generateSpanWithDirAttr(String text) {
    return "<span dir=\"auto\">" + text + "</span>";
  }

  /**
   * @return a style that sets the direction of the text.
   */
  public static String generateStyleWithDirAttrStr(String text) {
    return "direction:" + getResolvedBaseTextDirection(text) + ";";
  }

  /**
   * @return "rtl" when the first strong character of the text is
   *         right-to-left, else "ltr".
   */
  public static Object getResolvedBaseTextDirection(String text) {
    for (char c : text.toCharArray()) {
      byte direction = Character.getDirectionality(c);
      if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
        || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
        return "rtl";
      }
      if (direction == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
        return "ltr";
      }
    }
    return "ltr";
  }
}
