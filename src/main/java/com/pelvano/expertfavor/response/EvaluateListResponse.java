/*
 * Maps each JSON element of a list response to a new Evaluate, filled entirely by
 * Evaluate.initFromJson.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.Evaluate;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateListResponse extends ListResponseBase<Evaluate> {

	@Override
	public Evaluate parserArrayItem(JSONObject jsonObject) throws JSONException {
		Evaluate evaluate = new Evaluate();
		evaluate.initFromJson(jsonObject);
		return evaluate;
	}
	
}
