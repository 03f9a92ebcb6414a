/*
 * Stand-in of the Norvora web client (the host): a binary value.
 */
package norvora.util.type;

/**
 * Bytes held as a field value: a serialised org.w3c.dom.Document.
 */
public class Blob {

  private final byte[] bytes;

  public Blob(byte[] bytes) {
    this.bytes = bytes.clone();
  }

  public byte[] copyBytes() {
    return bytes.clone();
  }
}
