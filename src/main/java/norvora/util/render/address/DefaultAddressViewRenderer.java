/*
 * Reuses the default address edit renderer unchanged, named view-renderer instead.
 */
package norvora.util.render.address;

public class DefaultAddressViewRenderer extends DefaultAddressEditRenderer {

  @Override
  public String getName() {
    return "view-renderer";
  }

}
