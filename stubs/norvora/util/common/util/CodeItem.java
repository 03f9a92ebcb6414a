/*
 * Stand-in of the Norvora web client (the host): one entry of a code table.
 */
package norvora.util.common.util;

/**
 * A code with its description.
 */
public class CodeItem {

  private final String code;

  private final String description;

  public CodeItem(String code, String description) {
    this.code = code;
    this.description = description;
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    return code;
  }
}
