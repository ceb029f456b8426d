/*
 * Holds the long that a subclass's parseJsonLong reads from the object given to parseJsonData, not
 * from its data child.
 */
package com.pelvano.http.response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiLongResponse extends ApiResponseBase {

    public long result;

    public abstract long parseJsonLong(JSONObject jsonObject) throws JSONException;

    public void parseJsonData(JSONObject jsonObject) throws JSONException {
        result = parseJsonLong(jsonObject);
    }
}
