/*
 * Creates a new SystemBank for each JSON object passed to parserArrayItem and fills it with
 * initFromJson, as ListResponseBase list items.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.SystemBank;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemBankResponse extends ListResponseBase<SystemBank> {

    @Override
    public SystemBank parserArrayItem(JSONObject obj) throws JSONException {
        SystemBank systemBank = new SystemBank();
        systemBank.initFromJson(obj);
        return systemBank;
    }
}
