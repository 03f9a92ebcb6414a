/*
 * Stand-in of org.apache.commons.json (served by no registry): a failure to
 * build or parse JSON, wrapping org.json's exception.
 */
package org.apache.commons.json;

/**
 * A checked JSON failure.
 */
public class JSONException extends Exception {

  public JSONException(Throwable cause) {
    super(cause);
  }
}
