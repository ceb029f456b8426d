/*
 * Item parser for a list response: every JSON element becomes a new PrivateChat that fills itself
 * through initFromJson.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.PrivateChat;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgResponse extends ListResponseBase<PrivateChat> {

	@Override
	public PrivateChat parserArrayItem(JSONObject jsonObject) throws JSONException {
		PrivateChat privateChat = new PrivateChat();
		privateChat.initFromJson(jsonObject);
		return privateChat;

	}
}
