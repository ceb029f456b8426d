/*
 * Pulls the payInfo string out of the response's "data" object. getJSONObject throws JSONException
 * when "data" is missing or not an object, and parseJsonObject reads nothing.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.http.response.ApiStringResponse;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayInfoResponse extends ApiStringResponse {
		@Override
		public String parseJsonString(JSONObject jsonObject)
				throws JSONException {
			return ParseUtils.getJsonString(jsonObject.getJSONObject("data"), "payInfo");
		}

		@Override
		public void parseJsonObject(JSONObject jsonObject)
				throws JSONException {
			
		}
	}
