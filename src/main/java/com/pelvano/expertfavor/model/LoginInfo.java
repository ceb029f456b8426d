/*
 * Holds the user name and session id returned for an account login, plus the id. All of them are
 * read through ParseUtils after BaseItem's own fields.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户帐号登录信息
 *
 */
public class LoginInfo extends BaseItem {


    private static final long serialVersionUID = 4269795281210106120L;
    /**
     * 用户名（同帐号登录）
     */
    public String userName;
    /**
     * 帐号登录SessionId
     */
    public String sessionId;

    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException {
        super.initFromJson(jsonObject);
        // This is assigned after the super call, so this id is the value the object keeps.
        this.id = ParseUtils.getJsonLong(jsonObject, "id");
        this.sessionId = ParseUtils.getJsonString(jsonObject, "sessionId");
        this.userName = ParseUtils.getJsonString(jsonObject, "userName");
    }
}
