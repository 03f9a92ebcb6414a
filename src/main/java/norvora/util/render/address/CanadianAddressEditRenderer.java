package norvora.util.render.address;

/**
 * Edit renderer for Canadian addresses: the street lines, then city,
 * province and postal code on one row.
 */
public class CanadianAddressEditRenderer extends AddressEditRenderer {

  /**
   * {@inheritDoc}
   */
  @Override
  protected String[][] getLayout(String formatName) {
    return new String[][] {{"LINE1"}, {"LINE2"},
      {"CITY", "PROVINCE", "POSTALCODE"}};
  }

}
