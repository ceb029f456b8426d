/*
 * Holds the double that a subclass's parseJsonDouble reads from the object given to parseJsonData,
 * not from its data child.
 */
package com.pelvano.http.response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiDoubleResponse extends ApiResponseBase {
    public double result;

    public abstract double parseJsonDouble(JSONObject jsonObject) throws JSONException;

    public void parseJsonData(JSONObject jsonObject) throws JSONException {
        result = parseJsonDouble(jsonObject);
    }
}
