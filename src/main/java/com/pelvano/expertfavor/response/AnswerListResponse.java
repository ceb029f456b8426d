/*
 * Supplies the per-item parser for a list response: each JSON element becomes a new Answer, filled
 * by that model's own initFromJson.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.Answer;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerListResponse extends ListResponseBase<Answer> {

	@Override
	public Answer parserArrayItem(JSONObject jsonObject) throws JSONException {
		Answer answer = new Answer();
		answer.initFromJson(jsonObject);
		return answer;
	}
	
}
