/*
 * Produces one MemberInfo from a JSON object via its initFromJson. The parseJsonObject override is
 * empty, so nothing else in the response is read here.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.MemberInfo;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoResponse extends ApiTResponseBase<MemberInfo>{

	@Override
	public void parseJsonObject(JSONObject jsonObject) throws JSONException {
		
	}

	@Override
	public MemberInfo parserArrayItem(JSONObject jsonObject) throws JSONException {
		MemberInfo memberInfo = new MemberInfo();
		memberInfo.initFromJson(jsonObject);
		return memberInfo;
	}

}
