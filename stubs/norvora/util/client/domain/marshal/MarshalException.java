/*
 * Stand-in of the Norvora web client (the host): a failure of a domain
 * marshal.
 */
package norvora.util.client.domain.marshal;

import norvora.util.common.JDEException;

/**
 * Thrown when a marshal cannot read or assemble a value.
 */
public class MarshalException extends JDEException {

  public MarshalException(int code) {
    super(code);
  }

  public MarshalException(int code, String[] args) {
    super(code, args);
  }

  public MarshalException(int code, Throwable cause, String[] args) {
    super(code, args, cause);
  }
}
