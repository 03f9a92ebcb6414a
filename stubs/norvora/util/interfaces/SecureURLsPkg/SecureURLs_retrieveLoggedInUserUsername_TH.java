/*
 * Stand-in of the Norvora application server's facade: the call that gives
 * the logged-in user's name (the server data "username"), which secure URLs
 * carry as their token.
 */
package norvora.util.interfaces.SecureURLsPkg;

import norvora.interfaces.AbstractTH;
import norvora.interfaces.ServerData;

/**
 * Reads the logged-in user's name.
 */
public class SecureURLs_retrieveLoggedInUserUsername_TH extends AbstractTH {

  public SecureURLs_retrieveLoggedInUserUsername_TH() {
    super("result$username");
  }

  /**
   * Sets the user name; an unknown user fails.
   */
  @Override
  public void callServer() {
    String username = ServerData.get("username");
    if (username == null) {
      throw new IllegalStateException("no user is logged in");
    }
    set("result$username", username);
  }
}
