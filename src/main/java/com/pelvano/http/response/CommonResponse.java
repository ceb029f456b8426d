/*
 * Response that parses nothing: both hooks have empty bodies, so a call to parseJsonData leaves
 * the instance unchanged.
 */
package com.pelvano.http.response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonResponse extends ApiResponseBase {

    @Override
    public void parseJsonObject(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public void parseJsonData(JSONObject jsonObject) throws JSONException {
    }

}
