/*
 * Maps a JSON object to an AnswerQuantity by constructing an empty model and calling its
 * initFromJson. The parseJsonObject override is empty, so only the item parser extracts data.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.AnswerQuantity;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerQuantityResponse   extends ApiTResponseBase<AnswerQuantity> {

	@Override
	public void parseJsonObject(JSONObject jsonObject) throws JSONException {

	}

	@Override
	public AnswerQuantity parserArrayItem(JSONObject jsonObject)
			throws JSONException {
		AnswerQuantity answerQuantity = new AnswerQuantity();
		answerQuantity.initFromJson(jsonObject);
		return answerQuantity;
	}
	
}
