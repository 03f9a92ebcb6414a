/*
 * Stand-in of the Norvora web client (the host): a value that a converter
 * cannot format or parse.
 */
package norvora.util.client.domain.convert;

/**
 * Thrown by domain converters.
 */
public class ConversionException extends Exception {

  public ConversionException(String message, Throwable cause) {
    super(message, cause);
  }
}
