/*
 * Parses each element of a list response into a fresh Question whose fields come from
 * Question.initFromJson.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.Question;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListResponse extends ListResponseBase<Question> {

	@Override
	public Question parserArrayItem(JSONObject jsonObject) throws JSONException {
		Question question = new Question();
		question.initFromJson(jsonObject);
		return question;
	}

}
