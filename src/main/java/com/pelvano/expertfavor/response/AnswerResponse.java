/*
 * Turns one JSON object into an Answer via the model's initFromJson. The parseJsonObject override
 * does nothing, so it contributes no fields.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.Answer;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerResponse  extends ApiTResponseBase<Answer> {

	@Override
	public void parseJsonObject(JSONObject jsonObject) throws JSONException {

	}

	@Override
	public Answer parserArrayItem(JSONObject jsonObject)
			throws JSONException {
		Answer answer = new Answer();
		answer.initFromJson(jsonObject);
		return answer;
	}
	
}
