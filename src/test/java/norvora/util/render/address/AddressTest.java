/*
 * Tests the address renderers and AddressMarshal through Example with five stored addresses, each
 * a header line naming the format followed by NAME=value lines. Form item ids count up across one
 * run, so the expected ids follow from the order of renders: each edit render takes one id for the
 * hidden header and one per element.
 */
package norvora.util.render.address;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The address renderers and AddressMarshal, run through the example.
 */
public class AddressTest {

  /**
   * p/moved holds a CA address in the ADDRESS domain, so its layout comes from the CA format, one
   * element per row; p/new is empty.
   */
  private static final String ADDRESSES = "<property path='p/us' domain="
    + "'ADDRESS'>US\nLINE1=1 Main Street\nCITY=Springfield\nSTATE=IL\n"
    + "ZIP=62701</property><property path='p/ca' domain='CA_ADDRESS'>CA\n"
    + "LINE1=24 Sussex Drive\nLINE2=\nCITY=Ottawa\nPROVINCE=ON\n"
    + "POSTALCODE=K1M 1M4</property><property path='p/intl' domain="
    + "'INTL_ADDRESS'>INTL\nLINE1=Hauptstrasse 5\nPOSTCODE=10115\n"
    + "CITY=Berlin\nCOUNTRY=Germany</property>"
    + "<property path='p/new' domain='ADDRESS'></property>"
    + "<property path='p/moved' domain='ADDRESS'>CA\nLINE1=88 King St W\n"
    + "CITY=Toronto\nPROVINCE=ON\nPOSTALCODE=M5K 1A1</property>";

  private static final String LINE = "<div class=\"address-line\">";

  /**
   * Expected HTML of one labelled text input whose id and name are __o3fwp. followed by the id.
   */
  private static String input(int id, String label, String value) {
    return "<label for=\"__o3fwp." + id + "\">" + label + "</label><input "
      + "id=\"__o3fwp." + id + "\" name=\"__o3fwp." + id + "\" type=\"text\""
      + " value=\"" + value + "\">";
  }

  @Test
  public void editRenderersShowAFormOfTheirLayout() throws Exception {
    // The posted city overrides the stored Springfield.
    String out = Pages.run(ADDRESSES
      + "<posted path='p/us/element[CITY]'>Chicago</posted>"
      + "<render domain='ADDRESS' source='p/us' target='p/us'/>"
      + "<render domain='CA_ADDRESS' source='p/ca' target='p/ca'/>"
      + "<render domain='INTL_ADDRESS' source='p/intl' target='p/intl'/>"
      + "<render domain='ADDRESS' source='p/new' target='p/new'/>"
      + "<render domain='ADDRESS' source='p/moved' target='p/moved'/>");
    assertTrue(out, out.contains("<div class=\"address\"><input id=\"__o3fwp"
      + ".1\" name=\"__o3fwp.1\" type=\"hidden\" value=\"US\">" + LINE
      + input(2, "Address line 1", "1 Main Street") + "</div>" + LINE
      + input(3, "Address line 2", "") + "</div>" + LINE
      + input(4, "City", "Chicago") + "</div>" + LINE
      + input(5, "State", "IL") + "</div>" + LINE
      + input(6, "ZIP code", "62701") + "</div></div>"));
    // US takes ids 1 to 6, header and five elements; CA takes 7 for its header and 8 to 12 for
    // LINE1, LINE2, CITY, PROVINCE and POSTALCODE, the last three on one row.
    assertTrue(out, out.contains(LINE + input(10, "City", "Ottawa")
      + input(11, "Province", "ON") + input(12, "Postal code", "K1M 1M4")
      + "</div></div>"));
    assertTrue(out, out.contains(LINE + input(17, "Postcode", "10115")
      + input(18, "City", "Berlin") + "</div>"));
    // The empty address still gets the header US, and after header 20 its form starts at 21.
    assertTrue(out, out.contains("type=\"hidden\" value=\"US\">" + LINE
      + input(21, "Address line 1", "") + "</div>"));
    // Form items print as id, full path, label and domain.
    assertTrue(out, out.contains("__o3fwp.6 /p/us/element[ZIP] label=ZIP "
      + "code domain=ADDRESS"));
    // Moved: header 26, then LINE1 to POSTALCODE as 27 to 31, each on its own row.
    assertTrue(out, out.contains(LINE + input(30, "Province", "ON") + "</div>"
      + LINE + input(31, "Postal code", "M5K 1A1") + "</div></div>"));
  }

  @Test
  public void viewRenderersShowTheAddressAsText() throws Exception {
    // Without a target the same domains render as text.
    String out = Pages.run(ADDRESSES
      + "<render domain='ADDRESS' source='p/us'/>"
      + "<render domain='CA_ADDRESS' source='p/ca'/>"
      + "<render domain='INTL_ADDRESS' source='p/intl'/>"
      + "<render domain='ADDRESS' source='p/new'/>"
      + "<render domain='ADDRESS' source='p/moved'/>");
    assertTrue(out, out.contains("<div class=\"address\">" + LINE
      + "1 Main Street</div>" + LINE + "Springfield</div>" + LINE + "IL</div>"
      + LINE + "62701</div></div>"));
    // The empty LINE2 row is left out, and values on one row are joined by single spaces.
    assertTrue(out, out.contains("<div class=\"address\">" + LINE
      + "24 Sussex Drive</div>" + LINE + "Ottawa ON K1M 1M4</div></div>"));
    assertTrue(out, out.contains("<div class=\"address\">" + LINE
      + "Hauptstrasse 5</div>" + LINE + "10115 Berlin</div>" + LINE
      + "Germany</div></div>"));
    // An address with no values gives just the empty wrapper.
    assertTrue(out, out.contains("p/new\n<div class=\"address\"></div>\n"));
    assertTrue(out, out.contains("<div class=\"address\">" + LINE
      + "88 King St W</div>" + LINE + "Toronto</div>" + LINE + "ON</div>"
      + LINE + "M5K 1A1</div></div>"));
  }

  @Test
  public void marshalAssemblesASubmittedAddressAndReadsItBack()
    throws Exception {
    // The submit replaces p/ca, so the render after it shows the new address.
    String out = Pages.run(ADDRESSES + "<submit domain='CA_ADDRESS' target="
      + "'p/ca'><item path='header' value='CA'/><item path='element[LINE1]'"
      + " value='1 Wellington Street' label='Address line 1' domain="
      + "'SVR_STRING' mandatory='true'/><item path='element[CITY]' value="
      + "'Ottawa' label='City' domain='SVR_STRING'/><item path="
      + "'element[POSTALCODE]' value='K1A 0A9' label='Postal code' domain="
      + "'SVR_STRING'/></submit><render domain='CA_ADDRESS' source='p/ca'/>");
    // The assembled value is the header, then each submitted element in submitted order.
    assertTrue(out, out.contains("\nCA\nLINE1=1 Wellington Street\n"
      + "CITY=Ottawa\nPOSTALCODE=K1A 0A9\n"));
    assertTrue(out, out.contains("<div class=\"address\">" + LINE
      + "1 Wellington Street</div>" + LINE + "Ottawa K1A 0A9</div></div>"));
  }

  @Test
  public void marshalChainsTheErrorsOfEveryElement() throws Exception {
    // LINE1 is empty and CITY only blank, and both are mandatory.
    String out = Pages.run(ADDRESSES + "<submit domain='ADDRESS' target="
      + "'p/us'><item path='header' value='US'/><item path='element[LINE1]'"
      + " value='' label='Address line 1' domain='SVR_STRING' mandatory="
      + "'true'/><item path='element[CITY]' value=' ' label='City' domain="
      + "'SVR_STRING' mandatory='true'/><item path='element[ZIP]' value="
      + "'62701' label='ZIP code' domain='SVR_STRING'/></submit>");
    // Each rejected element adds its own error, chained behind the marshal's exception and printed
    // in order.
    assertTrue(out, out.contains("== submit ADDRESS p/us\nerror: "
      + "MarshalException -134000 []\nerror: JDEException -121750 [Address "
      + "line 1]\nerror: JDEException -121750 [City]\n=="));
  }
}
