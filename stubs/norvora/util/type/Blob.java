/*
 * Stand-in of the Norvora web client (the host): a binary value.
 */
package norvora.util.type;

/**
 * Bytes held as a field value: a serialised org.w3c.dom.Document.
 */
public abstract class Blob {

  public abstract byte[] copyBytes();
}
