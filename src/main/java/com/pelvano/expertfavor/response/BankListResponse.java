/*
 * Parses each element of a list response into a fresh BankItem, leaving all field reading to
 * BankItem.initFromJson.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.BankItem;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class BankListResponse extends ListResponseBase<BankItem> {

	@Override
	public BankItem parserArrayItem(JSONObject jsonObject) throws JSONException {
		BankItem bankItem = new BankItem();
		bankItem.initFromJson(jsonObject);
		return bankItem;
	}
}
