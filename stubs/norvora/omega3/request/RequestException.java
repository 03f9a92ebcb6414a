/*
 * Stand-in of the Norvora web client (the host): a failure reading the
 * request.
 */
package norvora.omega3.request;

import norvora.util.common.JDEException;

/**
 * Thrown when the request cannot be read.
 */
public class RequestException extends JDEException {

  public RequestException(int code, Throwable cause) {
    super(code, cause);
  }
}
