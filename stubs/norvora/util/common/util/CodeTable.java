/*
 * Stand-in of the Norvora web client (the host): a code table of the page's
 * data.
 */
package norvora.util.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Codes with descriptions, in order, and the default code.
 */
public class CodeTable {

  private final String name;

  private final String defaultCode;

  private final List<CodeItem> items = new ArrayList<CodeItem>();

  public CodeTable(String name, String defaultCode) {
    this.name = name;
    this.defaultCode = defaultCode;
  }

  public String getName() {
    return name;
  }

  public String getDefaultCode() {
    return defaultCode;
  }

  public void add(String code, String description) {
    items.add(new CodeItem(code, description));
  }

  public List<CodeItem> getItems() {
    return items;
  }

  /**
   * @return the item of the code, or null.
   */
  public CodeItem getItem(String code) {
    for (CodeItem item : items) {
      if (item.getCode().equals(code)) {
        return item;
      }
    }
    return null;
  }
}
