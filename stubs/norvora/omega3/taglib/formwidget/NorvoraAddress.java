/*
 * Stand-in of the Norvora web client (the host): the address value of its
 * address widget. Its text form is the header (which names the address
 * format) on the first line, then one line NAME=value per element; a "\" or
 * a line end inside a value is written as "\\" or "\n".
 */
package norvora.omega3.taglib.formwidget;

import java.util.LinkedHashMap;
import java.util.Map;

import norvora.omega3.config.appconfig.NorvoraConfig.AddressFormat;

/**
 * An address: a header naming its format, and named elements.
 */
public class NorvoraAddress {

  private String header = "";

  private final Map<String, String> elements =
    new LinkedHashMap<String, String>();

  /**
   * An empty address of no format.
   */
  public NorvoraAddress() {
  }

  /**
   * An address read from its text form.
   */
  public NorvoraAddress(String text) {
    String[] lines = text.split("\r?\n");
    header = unescape(lines[0]);
    for (int i = 1; i < lines.length; i++) {
      int eq = lines[i].indexOf('=');
      if (eq > 0) {
        elements.put(lines[i].substring(0, eq),
          unescape(lines[i].substring(eq + 1)));
      }
    }
  }

  /**
   * An address of the format, its elements empty.
   */
  public NorvoraAddress(AddressFormat format) {
    header = format.getName();
    for (String name : format.getElementNames()) {
      elements.put(name, "");
    }
  }

  public void setAddressHeader(String header) {
    this.header = header;
  }

  public void setAddressElement(String name, String value) {
    elements.put(name, value);
  }

  /**
   * @return the name of the address format, which the header holds.
   */
  public String getAddressFormatName() {
    return header;
  }

  public String getAddressHeader() {
    return header;
  }

  /**
   * @return the element's value, "" when the address has no such element.
   */
  public String getAddressElement(String name) {
    String value = elements.get(name);
    return value == null ? "" : value;
  }

  /**
   * @return the text form, which the (String) constructor reads back.
   */
  @Override
  public String toString() {
    StringBuilder text = new StringBuilder(escape(header));
    for (Map.Entry<String, String> element : elements.entrySet()) {
      text.append('\n').append(element.getKey()).append('=')
        .append(escape(element.getValue()));
    }
    return text.toString();
  }

  private static String escape(String value) {
    return value.replace("\\", "\\\\").replace("\n", "\\n")
      .replace("\r", "");
  }

  private static String unescape(String value) {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\\' && i + 1 < value.length()) {
        c = value.charAt(++i) == 'n' ? '\n' : value.charAt(i);
      }
      text.append(c);
    }
    return text.toString();
  }
}
