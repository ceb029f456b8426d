/*
 * Builds a single ProfessionInfo from a JSON object by filling a new instance through
 * initFromJson. The parseJsonObject override is empty, so no top-level fields are read.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.ProfessionInfo;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfessionInfoResponse   extends ApiTResponseBase<ProfessionInfo>{

	@Override
	public void parseJsonObject(JSONObject jsonObject) throws JSONException {
		
	}

	@Override
	public ProfessionInfo parserArrayItem(JSONObject jsonObject)
			throws JSONException {
		ProfessionInfo professionInfo = new ProfessionInfo();
		professionInfo.initFromJson(jsonObject);
		return professionInfo;
	}
	
}
