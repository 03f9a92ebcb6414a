/*
 * Stand-in of org.apache.commons.json (served by no registry): a JSON object
 * that hands its work to org.json.
 */
package org.apache.commons.json;

/**
 * A JSON object; equal to another with the same content in any key order.
 */
public class JSONObject {

  private final org.json.JSONObject json;

  public JSONObject() {
    json = new org.json.JSONObject();
  }

  public JSONObject(String text) throws JSONException {
    try {
      json = new org.json.JSONObject(text);
    } catch (org.json.JSONException e) {
      throw new JSONException(e);
    }
  }

  /**
   * Sets the key to the value, replacing what it held.
   */
  public JSONObject put(String key, Object value) throws JSONException {
    try {
      json.put(key, unwrap(value));
    } catch (org.json.JSONException e) {
      throw new JSONException(e);
    }
    return this;
  }

  /**
   * Sets an absent key to the value; a present key becomes an array of its
   * values.
   */
  public JSONObject append(String key, Object value) throws JSONException {
    try {
      json.accumulate(key, unwrap(value));
    } catch (org.json.JSONException e) {
      throw new JSONException(e);
    }
    return this;
  }

  static Object unwrap(Object value) {
    if (value instanceof JSONObject) {
      return ((JSONObject) value).json;
    }
    if (value instanceof JSONArray) {
      return ((JSONArray) value).json;
    }
    return value;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof JSONObject
      && json.similar(((JSONObject) other).json);
  }

  @Override
  public int hashCode() {
    return json.toMap().hashCode();
  }

  @Override
  public String toString() {
    return json.toString();
  }
}
