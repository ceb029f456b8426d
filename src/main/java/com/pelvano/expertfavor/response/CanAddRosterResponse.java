/*
 * Produces a CanAddRoster from a JSON object by filling a new instance through initFromJson. The
 * parseJsonObject override is left empty, so no top-level fields are read.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.CanAddRoster;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CanAddRosterResponse extends ApiTResponseBase<CanAddRoster> {

	@Override
	public void parseJsonObject(JSONObject jsonObject) throws JSONException {

	}

	@Override
	public CanAddRoster parserArrayItem(JSONObject jsonObject) throws JSONException {
		CanAddRoster canAddRoster=new CanAddRoster();
		canAddRoster.initFromJson(jsonObject);
		return canAddRoster;
	}
}
