/*
 * Parses a WXPay reply: parserArrayItem creates a new WXPay and fills it from the given JSON with
 * initFromJson; parseJsonObject reads nothing further.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.WXPay;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayResponse extends ApiTResponseBase<WXPay>
{

	@Override
	public void parseJsonObject(JSONObject json) throws JSONException
	{
		
	}

	@Override
	public WXPay parserArrayItem(JSONObject json) throws JSONException
	{
		WXPay pay=new WXPay();
		pay.initFromJson(json);	
		return pay;
	}

}
