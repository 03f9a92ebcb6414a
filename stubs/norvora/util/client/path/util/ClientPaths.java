/*
 * Stand-in of the Norvora web client (the host): the roots of the data paths
 * that the DataAccessor serves besides the page's own properties.
 */
package norvora.util.client.path.util;

import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;

/**
 * The well-known data path roots.
 */
public final class ClientPaths {

  /** GENERAL_RESOURCES_PATH/bundle/key: a text of an i18n bundle. */
  public static final Path GENERAL_RESOURCES_PATH =
    new DefaultPath("__general-resources");

  /** CDEJ_RESOURCES_PATH/key: a text of the client's own bundle. */
  public static final Path CDEJ_RESOURCES_PATH =
    new DefaultPath("__cdej-resources");

  /** CONFIG_RESOURCES_PATH/bundle/key: a configuration setting. */
  public static final Path CONFIG_RESOURCES_PATH =
    new DefaultPath("__config-resources");

  /** CODE_TABLE_PATH/table: the codes of a code table. */
  public static final Path CODE_TABLE_PATH = new DefaultPath("__code-table");

  /** PARAM_PATH/name: a request parameter. */
  public static final Path PARAM_PATH = new DefaultPath("__param");

  /** REQUEST_PATH_INFO_PATH/name: information on the request. */
  public static final Path REQUEST_PATH_INFO_PATH =
    new DefaultPath("__request-info");

  /** SCOPED_ATTRIBUTE_PATH/scope/name: a page or session attribute. */
  public static final Path SCOPED_ATTRIBUTE_PATH =
    new DefaultPath("__scoped-attribute");

  private ClientPaths() {
  }
}
