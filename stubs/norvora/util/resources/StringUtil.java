/*
 * Stand-in of the Norvora web client (the host): string helpers.
 */
package norvora.util.resources;

import norvora.util.type.StringList;

/**
 * String helpers.
 */
public final class StringUtil {

  private StringUtil() {
  }

  public static boolean isNullOrEmpty(String text) {
    return text == null || text.isEmpty();
  }

  /**
   * @return the parts of the text between the delimiters.
   */
  public static StringList delimitedText2StringList(String text,
    char delimiter) {
    StringList list = new StringList();
    int start = 0;
    for (int i = 0; i <= text.length(); i++) {
      if (i == text.length() || text.charAt(i) == delimiter) {
        list.add(text.substring(start, i));
        start = i + 1;
      }
    }
    return list;
  }
}
