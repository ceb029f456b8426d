/*
 * Parses a TranOrder reply: each JSON object given to parserArrayItem becomes a new TranOrder
 * filled by initFromJson; parseJsonObject reads nothing more.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.TranOrder;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class TranOrderResponse extends ApiTResponseBase<TranOrder>
{

	@Override
	public void parseJsonObject(JSONObject json) throws JSONException
	{
		
	}

	@Override
	public TranOrder parserArrayItem(JSONObject json) throws JSONException
	{
		TranOrder t = new TranOrder();
		t.initFromJson(json);
		return t;
	}
	

}
