/*
 * Gives a list response its item parser, which turns every JSON element into a new ProfessionType
 * through ProfessionType.initFromJson.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfessionTypeListResponse extends ListResponseBase<ProfessionType> {

	@Override
	public ProfessionType parserArrayItem(JSONObject jsonObject)
			throws JSONException {
		ProfessionType professionType = new ProfessionType();
		professionType.initFromJson(jsonObject);
		return professionType;
	}
	
}
