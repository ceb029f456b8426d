/*
 * Answers whether one user may add another as a friend. It reads both user ids and a canAddRoster
 * integer from JSON after BaseItem's own fields, and a missing flag reads as 0.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否可以加为好友类
 */
public class CanAddRoster extends BaseItem {

    public  java.lang.Long userId;

    public  java.lang.Long otherUserId;

    public  java.lang.Integer canAddRoster;

    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException{

        super.initFromJson(jsonObject);

        this.userId=  jsonObject.optLong("userId");

        this.otherUserId=  jsonObject.optLong("otherUserId");

        this.canAddRoster=  jsonObject.optInt("canAddRoster");

    }



}
