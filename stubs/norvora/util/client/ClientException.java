/*
 * Stand-in of the Norvora web client (the host): a failure of the client
 * layer.
 */
package norvora.util.client;

import norvora.util.common.JDEException;

/**
 * Thrown by the client layer and its renderers.
 */
public class ClientException extends JDEException {

  public ClientException(int code) {
    super(code);
  }

  public ClientException(int code, Throwable cause) {
    super(code, cause);
  }

  public ClientException(int code, String arg, Throwable cause) {
    super(code, new String[] {arg}, cause);
  }
}
