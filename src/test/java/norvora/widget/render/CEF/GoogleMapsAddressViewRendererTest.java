/*
 * Renders one map property whose XML carries the API licence, a zoom level and two addresses, then
 * checks the generated script: the settings variables, each address filled in and stored by index,
 * the link built from page ID and parameters, the script URIs and the init call.
 */
package norvora.widget.render.CEF;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The map of addresses, rendered through the example.
 */
public class GoogleMapsAddressViewRendererTest {

  @Test
  public void mapListsItsAddressesAndLinks() throws Exception {
    // The second address has no longitude and its text contains double quotes, which must be
    // backslash-escaped in the script string.
    String out = Pages.run("<property path='p/m'><map><license apiURL="
      + "'https://maps.example.org/js?v=3&amp;key=' apiKey='K1'/><config "
      + "zoom-level='12'/><data><address latitude='53.3' longitude='-6.2'>"
      + "<infowindow><link pageID='Address.do'><displayText>View"
      + "</displayText><param name='id' value='7'/><param name='m' value="
      + "'f'/></link></infowindow></address><address latitude='51.9'>"
      + "2 \"Quay\" Road</address></data></map></property>"
      + "<render domain='GOOGLE_MAPS_ADDRESS_VIEW' source='p/m'/>");
    // Pulls the map div's id out of the output so that the init call can be matched against it.
    String id = out.replaceAll("(?s).*<div id=\"([^\"]+)\" style.*", "$1");
    assertTrue(out, out.contains("var zoomLevel=12;var showDirections=false;"));
    assertTrue(out, out.contains("addressDetails.latitude = \"53.3\";"));
    assertTrue(out, out.contains("linkDetails.url = \"Address.do?id=7&m=f\";"
      + "linkDetails.displayText = \"View\";linkData[0]=linkDetails;"
      + "addressDetails.links = linkData;addressData[0]=addressDetails;"));
    assertTrue(out, out.contains("addressDetails.address = \"2 \\\"Quay\\\" "
      + "Road\";addressDetails.latitude = \"51.9\";"));
    assertTrue(out, out.contains("addressData[1]=addressDetails;"));
    // In the script list the API URL has its ampersand unescaped and the key K1 appended.
    assertTrue(out, out.contains("\nhttps://maps.example.org/js?v=3&key=K1\n"
      + "../CDEJ/jscript/googlemap.js\n"));
    assertTrue(out, out.contains("initGoogleMap(\"" + id + "\");"));
  }
}
