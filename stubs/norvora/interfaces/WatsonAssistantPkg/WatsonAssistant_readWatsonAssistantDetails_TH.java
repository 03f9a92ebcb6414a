/*
 * Stand-in of the Norvora application server's facade: the call that gives
 * the browser what it needs to open the Watson Assistant chat. Its settings
 * are the server data "watson-assistant/NAME" (enabled, integrationID,
 * region, serviceInstanceID, acceptedApplicationCodes, secret); the user is
 * "username".
 */
package norvora.interfaces.WatsonAssistantPkg;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import norvora.interfaces.AbstractTH;
import norvora.interfaces.ServerData;

/**
 * Reads the Watson Assistant settings and, when it is enabled, issues the
 * user's identity token.
 */
public class WatsonAssistant_readWatsonAssistantDetails_TH extends AbstractTH {

  private static final String[] SETTINGS = { "watsonAssistantEnabled",
    "integrationID", "region", "serviceInstanceID", "acceptedApplicationCodes" };

  public WatsonAssistant_readWatsonAssistantDetails_TH() {
    super("key$sessionExpiry", "result$watsonAssistantEnabled",
      "result$identityToken", "result$integrationID", "result$region",
      "result$serviceInstanceID", "result$acceptedApplicationCodes");
  }

  /**
   * Sets each setting ("" when unset; enabled "false" when unset) and the
   * identity token: a JWT for the user, expiring after the session expiry
   * (milliseconds), signed HS256 with the secret; "" when not enabled.
   */
  @Override
  public void callServer() throws Exception {
    long expiry = Long.parseLong(get("key$sessionExpiry"));
    for (String setting : SETTINGS) {
      String value = ServerData.get("watson-assistant/"
        + setting.replace("watsonAssistantEnabled", "enabled"));
      set("result$" + setting, value != null ? value
        : setting.equals("watsonAssistantEnabled") ? "false" : "");
    }
    String token = "";
    if ("true".equals(get("result$watsonAssistantEnabled"))) {
      String secret = ServerData.get("watson-assistant/secret");
      if (secret == null) {
        throw new IllegalStateException("no Watson Assistant secret");
      }
      Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
      String content = base64.encodeToString(
        "{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
        + "." + base64.encodeToString(new org.json.JSONObject()
          .put("sub", ServerData.get("username"))
          .put("exp", (System.currentTimeMillis() + expiry) / 1000).toString()
          .getBytes(StandardCharsets.UTF_8));
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8),
        "HmacSHA256"));
      token = content + "." + base64.encodeToString(
        mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }
    set("result$identityToken", token);
  }
}
