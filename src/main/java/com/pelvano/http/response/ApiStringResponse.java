/*
 * Holds the string that a subclass's parseJsonString reads from the object given to parseJsonData,
 * not from its data child.
 */
package com.pelvano.http.response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiStringResponse extends ApiResponseBase {

    public String result;

    public abstract String parseJsonString(JSONObject jsonObject)
            throws JSONException;

    public void parseJsonData(JSONObject jsonObject) throws JSONException {
        result = parseJsonString(jsonObject);
    }
}
