/*
 * Supplies the list response's element parser: each JSON object yields a new ProfessionInfo filled
 * by its initFromJson.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.ProfessionInfo;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfessionInfoListResponse extends ListResponseBase<ProfessionInfo> {

	@Override
	public ProfessionInfo parserArrayItem(JSONObject jsonObject)
			throws JSONException {
		ProfessionInfo professionInfo = new ProfessionInfo();
		professionInfo.initFromJson(jsonObject);
		return professionInfo;
	}
	
}
