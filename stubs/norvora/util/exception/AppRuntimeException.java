/*
 * Stand-in of the Norvora web client (the host): an unchecked wrapper.
 */
package norvora.util.exception;

/**
 * Wraps a failure that the caller cannot handle.
 */
public class AppRuntimeException extends RuntimeException {

  public AppRuntimeException(Throwable cause) {
    super(cause);
  }
}
