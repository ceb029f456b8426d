/*
 * Turns a JSON object into a RealNameAuthInfo by creating an empty instance and calling its
 * initFromJson. The parseJsonObject override is left empty, so no other response fields are read.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.RealNameAuthInfo;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameVerifyStatusResponse extends ApiTResponseBase<RealNameAuthInfo> {

	@Override
	public void parseJsonObject(JSONObject jsonObject) throws JSONException {

	}

	@Override
	public RealNameAuthInfo parserArrayItem(JSONObject jsonObject) throws JSONException {
		RealNameAuthInfo realNameAuthInfo=new RealNameAuthInfo();
		realNameAuthInfo.initFromJson(jsonObject);
		return realNameAuthInfo;
	}
}
