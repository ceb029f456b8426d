/*
 * Builds an InvitationCode from a JSON object, leaving field reading to
 * InvitationCode.initFromJson. The parseJsonObject override does nothing, so no top-level fields
 * are kept.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.InvitationCode;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationCodeResponse extends ApiTResponseBase<InvitationCode>{

	@Override
	public void parseJsonObject(JSONObject jsonObject) throws JSONException {
		
	}

	@Override
	public InvitationCode parserArrayItem(JSONObject jsonObject)
			throws JSONException {
		InvitationCode invitationCode = new InvitationCode();
		invitationCode.initFromJson(jsonObject);
		return invitationCode;
	}

}
