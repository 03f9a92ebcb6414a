package norvora.util.render.address;

/**
 * View variant of the address edit renderer.
 */
public class AddressViewRenderer extends AddressEditRenderer {

  /**
   * Returns the name of this renderer.
   */
  @Override
  public String getName() {
    return "view-renderer";
  }

}
