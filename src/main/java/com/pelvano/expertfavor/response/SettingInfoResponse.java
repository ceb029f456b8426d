/*
 * Parses a SettingInfo reply: parserArrayItem fills a new SettingInfo from the given JSON through
 * initFromJson, while parseJsonObject reads nothing extra.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.SettingInfo;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingInfoResponse extends ApiTResponseBase<SettingInfo>
{

	@Override
	public void parseJsonObject(JSONObject json) throws JSONException
	{

	}

	@Override
	public SettingInfo parserArrayItem(JSONObject json) throws JSONException
	{
		SettingInfo settingInfo = new SettingInfo();
		settingInfo.initFromJson(json);
		return settingInfo;
	}



}
