/*
 * Maps every element of a list response to a fresh PrivateMsg, relying on that model's
 * initFromJson for all its fields.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.PrivateMsg;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineMsgResponse extends ListResponseBase<PrivateMsg>{

	@Override
	public PrivateMsg parserArrayItem(JSONObject jsonObject) throws JSONException {
		PrivateMsg privateMsg = new PrivateMsg();
		privateMsg.initFromJson(jsonObject);
		return privateMsg;
	}

}
