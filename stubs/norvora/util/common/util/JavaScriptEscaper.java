/*
 * Stand-in of the Norvora web client (the host): escapes text for JavaScript
 * string literals.
 */
package norvora.util.common.util;

/**
 * Escapes text so that it can stand inside '...' or "..." literals.
 */
public final class JavaScriptEscaper {

  private JavaScriptEscaper() {
  }

  public static String escapeText(String text) {
    return escapeText(text, true);
  }

  /**
   * @return the text with \, ', ", line ends and "</" escaped; null for null.
   */
  public static String escapeText(String text, boolean b) {
    if (text == null) {
      return null;
    }
    StringBuilder escaped = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '\\':
        case '\'':
        case '"':
          escaped.append('\\').append(c);
          break;
        case '\n':
          escaped.append("\\n");
          break;
        case '\r':
          escaped.append("\\r");
          break;
        case '\u2028':
          escaped.append("\\u2028");
          break;
        case '\u2029':
          escaped.append("\\u2029");
          break;
        case '/':
          escaped.append(i > 0 && text.charAt(i - 1) == '<' ? "\\/" : "/");
          break;
        default:
          escaped.append(c);
      }
    }
    return escaped.toString();
  }
}
