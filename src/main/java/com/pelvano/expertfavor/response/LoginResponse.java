/*
 * Parses a JSON object into a LoginInfo by calling initFromJson on a new instance. The
 * parseJsonObject override is left empty.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.LoginInfo;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends ApiTResponseBase<LoginInfo> {

	@Override
	public void parseJsonObject(JSONObject jsonObject) throws JSONException {

	}

	@Override
	public LoginInfo parserArrayItem(JSONObject jsonObject) throws JSONException {
		LoginInfo item = new LoginInfo();
		item.initFromJson(jsonObject);
		return item;
	}
}
