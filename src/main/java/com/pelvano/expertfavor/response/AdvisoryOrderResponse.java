/*
 * Builds an AdvisoryOrder from a JSON object by creating an empty model and letting its
 * initFromJson fill it. The parseJsonObject override is empty, so nothing is read at that level.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.AdvisoryOrder;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvisoryOrderResponse extends ApiTResponseBase<AdvisoryOrder> {

	@Override
	public void parseJsonObject(JSONObject jsonObject) throws JSONException {

	}

	@Override
	public AdvisoryOrder parserArrayItem(JSONObject jsonObject)
			throws JSONException {
		AdvisoryOrder advisoryOrder = new AdvisoryOrder();
		advisoryOrder.initFromJson(jsonObject);
		return advisoryOrder;
	}
	
}
