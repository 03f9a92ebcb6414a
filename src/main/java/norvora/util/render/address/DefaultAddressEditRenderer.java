package norvora.util.render.address;

/**
 * Edit renderer for addresses of the default (international) format: the
 * street lines, postcode and city on one row, then the country.
 */
public class DefaultAddressEditRenderer extends AddressEditRenderer {

  /**
   * {@inheritDoc}
   */
  @Override
  protected String[][] getLayout(String formatName) {
    return new String[][] {{"LINE1"}, {"LINE2"}, {"LINE3"},
      {"POSTCODE", "CITY"}, {"COUNTRY"}};
  }

}
