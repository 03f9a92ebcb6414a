/*
 * Reuses the Canadian address edit renderer unchanged, named view-renderer instead.
 */
package norvora.util.render.address;

public class CanadianAddressViewRenderer extends CanadianAddressEditRenderer {

  @Override
  public String getName() {
    return "view-renderer";
  }

}
