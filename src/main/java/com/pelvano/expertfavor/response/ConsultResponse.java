/*
 * Builds a single Consult from a JSON object through the model's initFromJson. The parseJsonObject
 * override is empty, so it reads nothing itself.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.Consult;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultResponse extends ApiTResponseBase<Consult> {

	@Override
	public void parseJsonObject(JSONObject jsonObject) throws JSONException {

	}

	@Override
	public Consult parserArrayItem(JSONObject jsonObject) throws JSONException {
		Consult consult = new Consult();
		consult.initFromJson(jsonObject);
		return consult;
	}
	
}
