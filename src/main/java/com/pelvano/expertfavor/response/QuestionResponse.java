/*
 * Creates one Question from a JSON object through the model's initFromJson. The parseJsonObject
 * override is empty, so it contributes nothing.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.Question;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionResponse extends ApiTResponseBase<Question> {

	@Override
	public void parseJsonObject(JSONObject jsonObject) throws JSONException {
		
	}

	@Override
	public Question parserArrayItem(JSONObject jsonObject) throws JSONException {
		Question question = new Question();
		question.initFromJson(jsonObject);
		return question;
	}

}
