/*
 * Reads result straight from the url key of the object passed to parseJsonData, not from its data
 * child, through ParseUtils.getJsonString.
 */
package com.pelvano.http.response;

import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiUrlResponse extends ApiResponseBase {
    public String result;

    public abstract String parseJsonString(JSONObject jsonObject)
            throws JSONException;

    public void parseJsonData(JSONObject jsonObject) throws JSONException {
        result = ParseUtils.getJsonString(jsonObject, "url");
    }
}
