/*
 * Item parser for a list response: each JSON element becomes a new MineAnswer populated by
 * MineAnswer.initFromJson.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.MineAnswer;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class MineAnswerListResponse extends ListResponseBase<MineAnswer> {

	@Override
	public MineAnswer parserArrayItem(JSONObject jsonObject) throws JSONException {
		MineAnswer mineAnswer = new MineAnswer();
		mineAnswer.initFromJson(jsonObject);
		return mineAnswer;
	}
	
}
