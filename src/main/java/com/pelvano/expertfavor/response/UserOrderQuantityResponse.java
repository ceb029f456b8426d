/*
 * Parses a UserOrderQuantity reply: parserArrayItem creates a new UserOrderQuantity and lets its
 * initFromJson read the given object, while parseJsonObject leaves the top level unread.
 */
package com.pelvano.expertfavor.response;

import com.pelvano.expertfavor.model.UserOrderQuantity;
import com.pelvano.http.response.ApiTResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderQuantityResponse extends ApiTResponseBase<UserOrderQuantity> {

    @Override
    public void parseJsonObject(JSONObject json) throws JSONException {

    }

    @Override
    public UserOrderQuantity parserArrayItem(JSONObject json) throws JSONException {
        UserOrderQuantity o = new UserOrderQuantity();
        o.initFromJson(json);
        return o;
    }



}
