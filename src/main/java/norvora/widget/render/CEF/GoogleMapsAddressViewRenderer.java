/*
 * Renders a map view from the bound source data by emitting JavaScript data for the page's map
 * script to read, plus two table rows that hold the map and a directions container. The render
 * method first appends the map row through createMap and reads the API URL, API key and optional
 * config. It then turns each address element, with its icon and info-window links, into
 * addressObject and linkObject instances in the addressData array. It includes that script, the
 * map API and googlemap.js, and an onload call to initGoogleMap with the map container id. Link
 * URLs get their query strings from getParamsString. A DataAccessException anywhere in render ends
 * it silently, after the map row has already been appended.
 */
package norvora.widget.render.CEF;

import norvora.omega3.request.RequestUtils;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.view.AbstractViewRenderer;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a view of information about one or more addresses on a Google Maps or
 * similar map.
 * 
 */
public class GoogleMapsAddressViewRenderer extends AbstractViewRenderer {



  @Override
  public void render(Field field, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    // Any DataAccessException thrown inside this block is swallowed. Rows and scripts already
    // added remain, and nothing after the failing read is emitted.
    try {
      ////declare vars
      String mapID = createMap(fragment);
      // Positions in the JavaScript arrays are 0-based, while data paths are 1-based. Address 1
      // becomes addressData[0], and link 1 becomes linkData[0].
      int addressArrayPos = 0;
      int linkArrayPos = 0;
      String zoomLevel = "";
      String showDirections = "";
      ////get values from page xml
      String apiURL = JavaScriptEscaper.escapeText(context.getDataAccessor()
          .get(
              field.getBinding().getSourcePath()
              .extendPath(new String[]{ "map/license/@apiURL" })));
      String apiKey = JavaScriptEscaper.escapeText(context.getDataAccessor()
          .get(
              field.getBinding().getSourcePath()
              .extendPath(new String[]{ "map/license/@apiKey" })),
              true);
      Path addressPath = field.getBinding().getSourcePath()
          .extendPath(new String[]{ "map/data/address[]" });
      // The [] on address marks the repeated element; its count drives the address loop below.
      int numAddresses = context.getDataAccessor().count(addressPath);
      Path configPath = field.getBinding().getSourcePath()
        .extendPath((new String[]{ "map/config" }));
      // Zoom level and directions flag stay empty strings unless read here. Empty values make the
      // script fall back to '' and false.
      if(!configPath.isEmpty()) {
        zoomLevel = JavaScriptEscaper.escapeText(context.getDataAccessor()
          .get(configPath.extendPath(new String[] {"@zoom-level"})), true);
        showDirections = JavaScriptEscaper.escapeText(context.getDataAccessor()
          .get(configPath.extendPath(new String[] {"@showDirections"})), true);
      }
      ////use datastore values to populate javascript
      StringBuffer scriptText = new StringBuffer();
      // declare empty js array
      scriptText.append("var addressData=new Array();");
      scriptText.append("var linkData=new Array();");
      // The zoom level is written without quotes, so a value such as 12 becomes a JavaScript
      // number. An empty value becomes the empty string literal ''.
      scriptText.append("var zoomLevel=");
      if(zoomLevel.length() != 0) {
        scriptText.append(zoomLevel);
      } else {
        scriptText.append("''");
      }
      scriptText.append(";");
      // The value is inserted unquoted as a JavaScript expression, for example true; when it is
      // absent the default is false.
      scriptText.append("var showDirections=");
      if(showDirections.length() != 0) {
        scriptText.append(showDirections);
      } else {
        scriptText.append("false");
      }
      scriptText.append(";");
      // declare js objects
      scriptText.append("function linkObject(){ ");
      scriptText.append("this.url='';");
      scriptText.append("this.displayText=''; }");
      // These constructors give every link and address object the same property names before the
      // loop assigns values, with '' as the default for each property.
      scriptText.append("function addressObject(){ ");
      scriptText.append("this.address='';");
      scriptText.append("this.latitude='';");
      scriptText.append("this.longitude='';");
      scriptText.append("this.iconLocation='';");
      scriptText.append("this.iconWidth='';");
      scriptText.append("this.iconHeight='';");
      scriptText.append("this.links=''; }");

      //// cater for multiple entries
      for (int i=1; i<numAddresses+1; i++){
        // Each pass reuses the JavaScript variable addressDetails. A fresh addressObject is
        // created per address, and it is stored at its 0-based slot at the end of the pass.
        addressArrayPos = i-1;
        Path addressDataPath = addressPath.applyIndex(0, i,true);
        String latitude = JavaScriptEscaper.escapeText(context.getDataAccessor()
          .get(addressDataPath.extendPath(new String[]{"@latitude"})), true);
        String longitude = JavaScriptEscaper.escapeText(context.getDataAccessor()
          .get(addressDataPath.extendPath(new String[]{"@longitude"})), true);
        String iconLocation = JavaScriptEscaper.escapeText(context.getDataAccessor()
          .get(addressDataPath.extendPath(new String[]{"icon/@location"})), true);
        String iconWidth = JavaScriptEscaper.escapeText(context.getDataAccessor()
          .get(addressDataPath.extendPath(new String[]{"icon/@width"})), true);
        String iconHeight = JavaScriptEscaper.escapeText(context.getDataAccessor()
          .get(addressDataPath.extendPath(new String[]{"icon/@height"})), true);
        // The address text is the value of the address element itself, not of an attribute.
        String address = JavaScriptEscaper.escapeText(context.getDataAccessor()
          .get(addressDataPath), true);
        // add values to js
        scriptText.append("var addressDetails = new addressObject();");
        scriptText.append("addressDetails.address = ");
        scriptText.append("\"");
        scriptText.append(address);
        scriptText.append("\"");
        scriptText.append(";");
        scriptText.append("addressDetails.latitude = ");
        scriptText.append("\"");
        scriptText.append(latitude);
        scriptText.append("\"");
        scriptText.append(";");
        scriptText.append("addressDetails.longitude = ");
        scriptText.append("\"");
        scriptText.append(longitude);
        scriptText.append("\"");
        scriptText.append(";");
        scriptText.append("addressDetails.iconLocation = ");
        scriptText.append("\"");
        scriptText.append(iconLocation);
        scriptText.append("\"");
        scriptText.append(";");
        scriptText.append("addressDetails.iconWidth = ");
        scriptText.append("\"");
        scriptText.append(iconWidth);
        scriptText.append("\"");
        scriptText.append(";");
        scriptText.append("addressDetails.iconHeight = ");
        scriptText.append("\"");
        scriptText.append(iconHeight);
        scriptText.append("\"");
        scriptText.append(";");
        // The [] on link marks the repeated link element. When an address has no links,
        // addressDetails.links keeps its default ''.
        Path linkPath = addressDataPath.extendPath(new String[]{"infowindow/link[]"});
        int numLinks = context.getDataAccessor().count(linkPath);
        if(numLinks>0){
          // A new array object is assigned to linkData before this address's links are written, so
          // its links property does not share an array object with earlier addresses.
          scriptText.append("linkData = new Array(linkData.slice());");
          for (int j=1; j<numLinks+1; j++){
            linkArrayPos = j-1;
            Path linkDataPath = linkPath.applyIndex(0, j,true);
            StringBuffer infoWindowUrlBuf = new StringBuffer();
            String pageID = JavaScriptEscaper.escapeText(context.getDataAccessor()
              .get(linkDataPath.extendPath(new String[]{"@pageID"})), true);
            String displayText = JavaScriptEscaper.escapeText(context.getDataAccessor()
              .get(linkDataPath.extendPath(new String[]{"displayText"})), true);
            // The URL is the pageID followed by the query string, for example pageID "Home" with
            // one parameter a=1 gives "Home?a=1".
            String paramsString = getParamsString(field, context,
              linkDataPath);
            infoWindowUrlBuf.append(pageID);
            infoWindowUrlBuf.append(paramsString);
          ////add values to js
            scriptText.append("var linkDetails = new linkObject();");
            scriptText.append("linkDetails.url = ");
            scriptText.append("\"");
            scriptText.append(infoWindowUrlBuf.toString());
            scriptText.append("\"");
            scriptText.append(";");
            scriptText.append("linkDetails.displayText = ");
            scriptText.append("\"");
            scriptText.append(displayText);
            scriptText.append("\"");
            scriptText.append(";");
            // Links are written to 0-based positions in linkData; the second link (j=2) goes to
            // linkData[1].
            scriptText.append("linkData["+linkArrayPos+"]=");
            scriptText.append("linkDetails");
            scriptText.append(";");
          }
          scriptText.append("addressDetails.links = ");
          scriptText.append("linkData");
          scriptText.append(";");
        }
        // The address object is stored after any links are attached, so each entry in addressData
        // is complete when stored.
        scriptText.append("addressData["+addressArrayPos+"]=");
        scriptText.append("addressDetails");
        scriptText.append(";");
      }
      context.includeScripts("text/javascript",new String[]{scriptText.toString()});
      // The API URL and key are joined directly, so the key must follow the URL text, for example
      // a URL ending in "key=".
      String googleMapURL = apiURL+apiKey;
      String escapedURL = Utils.escapeURL(googleMapURL);
      context.includeScriptURIs("text/javascript", new String[] {escapedURL, "../CDEJ/jscript/googlemap.js"});
      // Initialisation is deferred to page load, so the data script and googlemap.js are in place
      // before initGoogleMap runs with the container id.
      context.includeScripts("text/javascript", new String[] {"dojo.addOnLoad(function (){initGoogleMap(\""+ mapID+"\");});"});
      // row holding the directions container
      Element row = fragment.getOwnerDocument().createElement("tr");
      Element cell= fragment.getOwnerDocument().createElement("td");
      Element div = fragment.getOwnerDocument().createElement("div");
      div.setAttribute("id", "directionsDiv");
      div.setAttribute("class","directions");
      cell.appendChild(div);
      row.appendChild(cell);
      fragment.appendChild(row);

    } catch (DataAccessException e) {
      // completely ignore missing data
    }
  }

  /**
   * Appends a row holding the map container to the fragment.
   *
   * @param fragment
   *          the fragment to append the map row to
   * @return the generated id of the map container
   */
  protected String createMap(DocumentFragment fragment) {
    Element row = fragment.getOwnerDocument().createElement("tr");
    Element cell = fragment.getOwnerDocument().createElement("td");
    Element map = fragment.getOwnerDocument().createElement("div");
    // A generated id is used so the container's id is not a fixed string; initGoogleMap finds the
    // container by this id.
    String mapID = HTMLUtils.getUniqueID();
    map.setAttribute("id", mapID);
    map.setAttribute("style", "position:relative; width: 100%; height: 450px;");

    cell.setAttribute("class", "field");
    cell.appendChild(map);
    row.appendChild(cell);
    fragment.appendChild(row);

    return mapID;

  }

  /**
   * Builds a query string from the link's param elements, starting with "?" and joining later
   * pairs with "&". Params a=1 and b=2 give "?a=1&b=2", and a link with no params gives an empty
   * string.
   */
  private String getParamsString(Field field, RendererContext context, Path linkPath) throws
    ClientException, DataAccessException, PlugInException {
    // create final param string
    String ampersand = "&";
    String questionMark = "?";
    StringBuffer paramPairs = new StringBuffer();
    // populate parameters
    int paramCount = context.getDataAccessor().count(linkPath.extendPath(new String[]{"param"}));
    // Parameters are read at 1-based positions, 1 through paramCount, under the param[] path.
    for (int i=1; i<paramCount+1; i++){
      Path paramsPath = linkPath.extendPath(new String[]{"param[]"}).applyIndex(0,i,true);
      String paramName  = JavaScriptEscaper.escapeText(context.getDataAccessor()
        .get(paramsPath.extendPath((new String[]{"@name"}))), true);
      // The value is URL-escaped before JavaScript escaping, while the name is only
      // JavaScript-escaped.
      String paramValue = JavaScriptEscaper.escapeText(RequestUtils.escapeURL(context.getDataAccessor()
        .get(paramsPath.extendPath((new String[]{"@value"})))), true);
      String paramPair = paramName+"="+paramValue;
      // Only the first pair is preceded by "?"; every later pair is preceded by "&".
      if(i != 1){
        paramPairs.append(ampersand);
      } else {
        paramPairs.append(questionMark);
      }
      paramPairs.append(paramPair);
    }
    return paramPairs.toString();
  }
}
