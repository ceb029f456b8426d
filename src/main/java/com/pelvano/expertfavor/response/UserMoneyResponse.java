/*
 * Single-object counterpart to the UserMoney list parser: parserArrayItem fills a new UserMoney
 * from JSON via initFromJson, and parseJsonObject reads nothing else.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.UserMoney;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMoneyResponse  extends ApiTResponseBase<UserMoney> {
    @Override
    public void parseJsonObject(JSONObject json) throws JSONException {
    }

    @Override
    public UserMoney parserArrayItem(JSONObject json) throws JSONException {
        UserMoney m=new UserMoney();
        m.initFromJson(json);
        return m;
    }
}
