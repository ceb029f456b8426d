/*
 * Supplies the element parser for a list of Consult objects; each item is a new instance filled by
 * its initFromJson.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.Consult;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultListResponse extends ListResponseBase<Consult> {

	@Override
	public Consult parserArrayItem(JSONObject jsonObject) throws JSONException {
		Consult consult = new Consult();
		consult.initFromJson(jsonObject);
		return consult;
	}
	
}
