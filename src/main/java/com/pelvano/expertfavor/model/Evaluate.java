/*
 * Holds one evaluation read from JSON: who left it (id, nickname and avatar), an evaluation type,
 * its text and its time. Each value is read after BaseItem's own fields.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价
 */
public class Evaluate extends BaseItem {

    public Long advisoryUserId;

    public  String advisoryUserNick;

    public  String advisoryUserImage;

    public  Integer evaluateType;

    public  String evaluateText;

    public  String evaluateTime;


    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException{

        super.initFromJson(jsonObject);

        this.advisoryUserId=  jsonObject.optLong("advisoryUserId");

        this.advisoryUserNick=  jsonObject.optString("advisoryUserNick");

        this.advisoryUserImage=  jsonObject.optString("advisoryUserImage");

        // evaluateType becomes 0 when the key is absent, so a type of 0 cannot be told apart from
        // a missing one.
        this.evaluateType=  jsonObject.optInt("evaluateType");

        this.evaluateText=  jsonObject.optString("evaluateText");

        this.evaluateTime=  jsonObject.optString("evaluateTime");

    }



}
