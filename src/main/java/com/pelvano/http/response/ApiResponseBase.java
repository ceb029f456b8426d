/*
 * Base for response parsers: parseJsonData fetches the data child through ParseUtils and passes it
 * to the subclass's parseJsonObject, skipping that call when the helper yields null.
 */
package com.pelvano.http.response;

import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponseBase {

    public abstract void parseJsonObject(JSONObject jsonObject)
            throws JSONException;

    public void parseJsonData(JSONObject jsonObject) throws JSONException {
        JSONObject dataObj = ParseUtils.getJsonObject(jsonObject, "data");
        if (dataObj != null) {
            parseJsonObject(dataObj);
        }
    }
}
