/*
 * Parses a WalletAndPop reply by creating a new WalletAndPop for the JSON object given to
 * parserArrayItem and letting initFromJson fill it; parseJsonObject is empty.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.WalletAndPop;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletAndPopResponse extends ApiTResponseBase<WalletAndPop> {
    @Override
    public WalletAndPop parserArrayItem(JSONObject obj) throws JSONException {
        WalletAndPop walletAndPop = new WalletAndPop();
        walletAndPop.initFromJson(obj);
        return walletAndPop;
    }

    @Override
    public void parseJsonObject(JSONObject json) throws JSONException {
    }
}
