/*
 * Parses every element of a list response into a fresh FeedBack object through that model's
 * initFromJson.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.FeedBack;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackListResponse extends ListResponseBase<FeedBack> {

	@Override
	public FeedBack parserArrayItem(JSONObject jsonObject) throws JSONException {
		FeedBack feedBack=new FeedBack();
		feedBack.initFromJson(jsonObject);
		return feedBack;
	}
}
