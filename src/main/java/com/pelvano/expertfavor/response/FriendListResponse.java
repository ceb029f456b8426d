/*
 * Gives a list response its item parser, turning each JSON element into a new MemberInfo that
 * initFromJson fills.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.MemberInfo;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListResponse extends ListResponseBase<MemberInfo> {

	@Override
	public MemberInfo parserArrayItem(JSONObject jsonObject) throws JSONException {
		MemberInfo friendInfo = new MemberInfo();
		friendInfo.initFromJson(jsonObject);
		return friendInfo;
	}
	
}
