/*
 * Stand-in of the Norvora web client (the host): a failed data access.
 */
package norvora.util.common.path;

import norvora.util.common.JDEException;

/**
 * Thrown when a path cannot be read or written.
 */
public class DataAccessException extends JDEException {

  public DataAccessException(int code, Throwable cause) {
    super(code, cause);
  }

  public DataAccessException(int code, String[] args) {
    super(code, args);
  }
}
