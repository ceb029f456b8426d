/*
 * Converts each element of a list response into a new ConsultContent, relying on
 * ConsultContent.initFromJson for every field it reads.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.ConsultContent;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultContentListResponse extends ListResponseBase<ConsultContent> {

	@Override
	public ConsultContent parserArrayItem(JSONObject jsonObject)
			throws JSONException {
		ConsultContent consultContent = new ConsultContent();
		consultContent.initFromJson(jsonObject);
		return consultContent;
	}
	
}
