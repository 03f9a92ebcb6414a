/*
 * Stand-in of the Norvora web client (the host): the named parameters of a
 * field.
 */
package norvora.util.client.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A field's parameters, with the widget defaults.
 */
public final class ComponentParameters {

  private static final Map<String, String> DEFAULTS =
    Map.of("MANDATORY", "false", "INITIAL_FOCUS", "false");

  private final Map<String, String> values;

  ComponentParameters(Map<String, String> values) {
    this.values = Collections.unmodifiableMap(
      new LinkedHashMap<String, String>(values));
  }

  /**
   * @return the parameter, or null when it is not set.
   */
  public Object get(String name) {
    return values.get(name);
  }

  /**
   * @return the parameter, or the widget default when it is not set.
   */
  public String getWithDefault(String name) {
    String value = values.get(name);
    return value != null ? value : DEFAULTS.get(name);
  }

  Map<String, String> asMap() {
    return values;
  }
}
