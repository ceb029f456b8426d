/*
 * Converts a JSON object into a ProfessionPeopleQuantity by constructing an empty model and
 * letting its initFromJson populate it. The parseJsonObject override does nothing, so every value
 * comes from the item parser.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.ProfessionPeopleQuantity;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfessionPeopleQuantityResponse extends ApiTResponseBase<ProfessionPeopleQuantity>{

	@Override
	public void parseJsonObject(JSONObject jsonObject) throws JSONException {
		
	}

	@Override
	public ProfessionPeopleQuantity parserArrayItem(JSONObject jsonObject)
			throws JSONException {
		ProfessionPeopleQuantity professionPeopleQuantity = new ProfessionPeopleQuantity();
		professionPeopleQuantity.initFromJson(jsonObject);
		return professionPeopleQuantity;
	}
	
}
