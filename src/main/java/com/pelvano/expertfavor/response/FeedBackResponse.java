/*
 * Creates one FeedBack from a JSON object by calling initFromJson on a new instance. The
 * parseJsonObject override does nothing at the top level.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.FeedBack;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackResponse extends ApiTResponseBase<FeedBack> {

	@Override
	public void parseJsonObject(JSONObject jsonObject) throws JSONException {

	}

	@Override
	public FeedBack parserArrayItem(JSONObject jsonObject) throws JSONException {
		FeedBack feedBack=new FeedBack();
		feedBack.initFromJson(jsonObject);
		return feedBack;
	}
}
