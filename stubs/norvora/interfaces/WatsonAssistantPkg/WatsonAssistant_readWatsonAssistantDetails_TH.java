/*
 * Stand-in of the Norvora application server's facade: the call that gives
 * the browser what it needs to open the Watson Assistant chat. Its settings
 * are the server data "watson-assistant/NAME" (enabled, integrationID,
 * region, serviceInstanceID, acceptedApplicationCodes). The identity token
 * comes from a sign-in service, which is not rebuilt: it is the server data
 * "watson-assistant/identityToken", given only when the chat is enabled.
 */
package norvora.interfaces.WatsonAssistantPkg;

import norvora.interfaces.AbstractTH;
import norvora.interfaces.ServerData;

/**
 * Reads the Watson Assistant settings and the user's identity token.
 */
public class WatsonAssistant_readWatsonAssistantDetails_TH extends AbstractTH {

  private static final String[] SETTINGS = { "watsonAssistantEnabled",
    "integrationID", "region", "serviceInstanceID", "acceptedApplicationCodes",
    "identityToken" };

  public WatsonAssistant_readWatsonAssistantDetails_TH() {
    super("key$sessionExpiry", "result$watsonAssistantEnabled",
      "result$identityToken", "result$integrationID", "result$region",
      "result$serviceInstanceID", "result$acceptedApplicationCodes");
  }

  /**
   * Sets each setting ("" when unset; enabled "false" when unset); the
   * identity token is "" when the chat is not enabled.
   */
  @Override
  public void callServer() throws Exception {
    for (String setting : SETTINGS) {
      String value = ServerData.get("watson-assistant/"
        + setting.replace("watsonAssistantEnabled", "enabled"));
      set("result$" + setting, value != null ? value
        : setting.equals("watsonAssistantEnabled") ? "false" : "");
    }
    if (!"true".equals(get("result$watsonAssistantEnabled"))) {
      set("result$identityToken", "");
    }
  }
}
