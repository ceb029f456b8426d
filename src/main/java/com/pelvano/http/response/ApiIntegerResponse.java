/*
 * Holds the int that a subclass's parseJsonInt reads from the object given to parseJsonData, not
 * from its data child.
 */
package com.pelvano.http.response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiIntegerResponse extends ApiResponseBase {
    public int result;

    public abstract int parseJsonInt(JSONObject jsonObject) throws JSONException;

    public void parseJsonData(JSONObject jsonObject) throws JSONException {
        result = parseJsonInt(jsonObject);
    }
}
