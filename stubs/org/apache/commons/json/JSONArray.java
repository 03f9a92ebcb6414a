/*
 * Stand-in of org.apache.commons.json (served by no registry): a JSON array
 * that hands its work to org.json.
 */
package org.apache.commons.json;

/**
 * A JSON array.
 */
public class JSONArray {

  final org.json.JSONArray json = new org.json.JSONArray();

  /**
   * Appends a value.
   */
  public JSONArray put(Object value) throws JSONException {
    try {
      json.put(JSONObject.unwrap(value));
    } catch (org.json.JSONException e) {
      throw new JSONException(e);
    }
    return this;
  }

  public int size() {
    return json.length();
  }
}
