/*
 * Stand-in of the Norvora web client (the host): the application's data
 * properties, as the page's data gives them.
 */
package norvora.omega3.util;

import norvora.util.common.path.DataAccessor;

/**
 * The application's configuration properties.
 */
public final class CDEJResources {

  private CDEJResources() {
  }

  /**
   * @return the property, or null when it is not set.
   */
  public static String getApplicationDataProperty(String name) {
    DataAccessor data = DataAccessor.current();
    return data == null ? null : data.getApplicationProperty(name);
  }
}
