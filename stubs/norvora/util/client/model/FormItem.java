/*
 * Stand-in of the Norvora web client (the host): a form item, registered by
 * a renderer and later posted back with the user's value.
 */
package norvora.util.client.model;

import norvora.util.common.path.Path;

/**
 * An input of a form: where its value goes, its label, domain and value.
 */
public class FormItem {

  private final String id;

  private final Path path;

  private final String label;

  private final String domainName;

  private final boolean mandatory;

  private String value = "";

  public FormItem(String id, Path path, String label, String domainName,
    boolean mandatory) {
    this.id = id;
    this.path = path;
    this.label = label;
    this.domainName = domainName;
    this.mandatory = mandatory;
  }

  public String getLabel() {
    return label;
  }

  public String getDomainName() {
    return domainName;
  }

  public boolean isMandatory() {
    return mandatory;
  }

  /**
   * @return the posted value, "" for an empty input.
   */
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value == null ? "" : value;
  }

  @Override
  public String toString() {
    return id + " " + path + " label=" + label + " domain=" + domainName
      + " mandatory=" + mandatory + " value=" + value;
  }
}
