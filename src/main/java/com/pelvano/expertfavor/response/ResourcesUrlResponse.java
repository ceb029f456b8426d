/*
 * Returns the url string read from the reply's nested data object; getJSONObject throws
 * JSONException when data is missing or not an object.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.http.response.ApiStringResponse;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesUrlResponse extends ApiStringResponse {
	@Override
	public String parseJsonString(JSONObject json) throws JSONException {
		JSONObject obj = json.getJSONObject("data");
		return ParseUtils.getJsonString(obj, "url");
	}

	@Override
	public void parseJsonObject(JSONObject obj) throws JSONException {

	}
}
