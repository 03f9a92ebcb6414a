package norvora.util.client.path.resolver;

import norvora.util.client.ClientException;
import norvora.util.common.JDEException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Client application path resolver implementation.
 * 
 * A path is made up of a single step.
 * 
 * /expiryTimeInMiliseconds
 * 
 * <p>
 * [expiryTimeInMiliseconds] - Contains the expiry time for which the
 * identity token should be used.
 * 
 * <p>
 * Example:
 * /1200000
 * 
 */
public class WatsonAssistantPathResolver implements ApplicationPathResolver {

  @Override
  public int getMinimumPathSize() {

    return 1;
  }

  @Override
  public final String get(final Path p) throws DataAccessException {

    Object o = getRaw(p);
    if (o == null) {
      return null;
    } else {
      return o.toString();
    }

  }

  /*
   * Raw get, this method expects a fully formed path.
   */
  @Override
  public final Object getRaw(final Path p) throws DataAccessException {

    Object jObject = null;

    try {

      jObject = getWatsonAssistantDetails(p);

    } catch (final ClientException e) {

      throw new DataAccessException(
        -121615, e);

    } catch (final JDEException e) {

      throw new DataAccessException(
        -121615, e);

    } catch (final JSONException e) {

      throw new DataAccessException(
        -121615, e);

    } catch (final ParserConfigurationException e) {

      throw new DataAccessException(
        -121615, e);

    } catch (final SAXException e) {

      throw new DataAccessException(
        -121615, e);

    } catch (final IOException e) {

      throw new DataAccessException(
        -121615, e);

    } catch (final ParseException e) {

      throw new DataAccessException(
        -121615, e);

    } catch (XPathExpressionException e) {

      throw new DataAccessException(
        -121615, e);

    }

    return jObject;

  }

  /**
   * Facade Pass through to obtain the Watson Assistant details.
   * 
   * @param p path holding the session expiry
   * @return JSON object holding the Watson Assistant details
   * @throws JDEException
   * @throws JSONException
   */
  private JSONObject getWatsonAssistantDetails(Path p) throws JDEException,
      JSONException, ParserConfigurationException, SAXException, IOException,
      ParseException, XPathExpressionException {

    // A place to hold the json
    JSONObject jsonObj = new JSONObject();

    // The path must hold exactly one step
    if (p.size() != 1) {

      throw new DataAccessException(
        -121613, new String[] { this.getClass().getName(),
          String.valueOf(p) });

    }

    String sessionExpiry = p.getStep(0).toString();

    // Key value input to store parameters
    Map<String, String> parametersMap = new HashMap<>();
    parametersMap.put(WatsonAssistantPathResolverConst.kSessionExpiryParam,
      sessionExpiry);

    // Create a HashMap to hold the response values
    Map<String, String> responseParametersMap = new HashMap<>();
    responseParametersMap
      .put(WatsonAssistantPathResolverConst.kWatsonAssistantEnabledXMLResponseField, "");
    responseParametersMap
      .put(WatsonAssistantPathResolverConst.kIdentityTokenXMLResponseField, "");
    responseParametersMap
      .put(WatsonAssistantPathResolverConst.kIntegrationIDXMLResponseField, "");
    responseParametersMap
      .put(WatsonAssistantPathResolverConst.kRegionXMLResponseField, "");
    responseParametersMap
      .put(WatsonAssistantPathResolverConst.kServiceInstanceIDXMLResponseField, "");
    responseParametersMap
      .put(WatsonAssistantPathResolverConst.kAcceptedApplicationCodesXMLResponseField,
        "");

    // Calls the facade and obtains watson assistant params
    Map<String, String> returnedParametersMap = PathResolverReflection
      .invokeFacadeMethod(
        WatsonAssistantPathResolverConst.kReadWatsonAssistantDetailsTH,
        parametersMap, responseParametersMap);

    // populate the returned json.
    for (Map.Entry<String, String> entry : returnedParametersMap.entrySet()) {

      String[] stringArray = entry.getKey().split("\\$");
      // Arrays are zero based index, hence the split will contain
      // the watsonassitantProperty at pos 1.
      String waPropertyName = stringArray[1];
      jsonObj.put(waPropertyName, entry.getValue());
    }

    return jsonObj;
  }

}
