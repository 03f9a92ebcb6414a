package norvora.util.client.path.resolver;

import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;

import java.util.HashMap;
import java.util.Map;

import mockit.Deencapsulation;
import mockit.Mock;
import mockit.MockUp;

import org.apache.commons.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;

/**
 * The test suite for the WatsonAssistant path resolver.
 */
public class WatsonAssistantPathResolverUnitTest {

  /**
   * Tests the getWatsonAssistantDetails method with JSON object set
   */
  @Test
  public void getWatsonAssistantDetails() throws Exception {

    WatsonAssistantPathResolver resolver = new WatsonAssistantPathResolver();
    Path path = new DefaultPath(new String[] { "/expiryTimeInMiliseconds" });

    // Only the map-returning overload is replaced. The mock builds a new map and ignores the one
    // passed in, so this test holds only if the resolver reads the returned map.
    new MockUp<PathResolverReflection>() {

      @Mock
      Map<String, String> invokeFacadeMethod(final String thName,
        Map<String, String> parameterMap,
        Map<String, String> returnParametersMap) throws DataAccessException {
        // Keys carry the "result$" prefix of the .TH response fields.
        Map<String, String> responseParametersMap = new HashMap<>();
        // Each value is distinct, so a response field copied to the wrong JSON key would break the
        // equality check.
        responseParametersMap.put("result$watsonAssistantEnabled",
          "wa-enabled-value");
        responseParametersMap.put("result$identityToken", "jwt-token-value");
        responseParametersMap.put("result$integrationID",
          "integration-id-value");
        responseParametersMap.put("result$region", "region-value");
        responseParametersMap.put("result$serviceInstanceID",
          "service-instance-id-value");
        responseParametersMap.put("result$acceptedApplicationCodes",
          "accepted-app-codes-value");
        // The expected JSON keys are these field names without the "result$" prefix.
        return responseParametersMap;
      }
    };

    // Call the test method
    JSONObject waJson = (JSONObject) Deencapsulation.invoke(resolver,
      "getWatsonAssistantDetails", new Object[] { path });

    // Desired json output
    JSONObject expected = new JSONObject(
      "{\"identityToken\":\"jwt-token-value\","
          + "\"integrationID\":\"integration-id-value\","
          + "\"region\":\"region-value\","
          + "\"serviceInstanceID\":\"service-instance-id-value\","
          + "\"watsonAssistantEnabled\":\"wa-enabled-value\","
          + "\"acceptedApplicationCodes\":\"accepted-app-codes-value\"}"
    // There are 6 items in the JSON string - and should match the number of
    // items returned from the mock'd method invokeFacadeMethod
    );

    // Check the output
    Assert.assertTrue("Generated Watson Assistant details matched expected",
      waJson.equals(expected));
  }

  /**
   * Tests getWatsonAssistantDetails method when JSON returned does not match expected
   */
  @Test
  public void getWatsonAssistantDetails_notMatching() throws Exception {

    WatsonAssistantPathResolver resolver = new WatsonAssistantPathResolver();
    Path path = new DefaultPath(new String[] { "/expiryTimeInMiliseconds" });

    // This replaces the same overload as above but returns an incomplete map.
    new MockUp<PathResolverReflection>() {

      @Mock
      Map<String, String> invokeFacadeMethod(final String thName,
        Map<String, String> parameterMap,
        Map<String, String> responseParametersMap) throws DataAccessException {
        // Keys carry the "result$" prefix of the .TH response fields.
        Map<String, String> invalidResponseParametersMap = new HashMap<>();
        // Only the enabled flag is supplied and the other five response fields are absent.
        // getWatsonAssistantDetails must still return an object rather than throw.
        invalidResponseParametersMap.put("result$watsonAssistantEnabled",
          "wa-enabled-value");
        return invalidResponseParametersMap;
      }
    };

    // Call the test method
    JSONObject waJson = (JSONObject) Deencapsulation.invoke(resolver,
      "getWatsonAssistantDetails", new Object[] { path });

    // Desired json output
    JSONObject expected = new JSONObject(
      "{\"watsonAssistantEnabled\":\"invalid-value\"}");

    // Check the output

    Assert.assertTrue("Error json does not match", !waJson.equals(expected));
  }
}
