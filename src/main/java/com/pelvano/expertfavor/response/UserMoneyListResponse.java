/*
 * Builds a fresh UserMoney from each JSON object passed to parserArrayItem via initFromJson,
 * serving as the items of a ListResponseBase list.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.UserMoney;
import com.pelvano.http.response.ListResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMoneyListResponse extends ListResponseBase<UserMoney> {
    @Override
    public UserMoney parserArrayItem(JSONObject obj) throws JSONException {
        UserMoney userMoney = new UserMoney();
        userMoney.initFromJson(obj);
        return userMoney;
    }
}
