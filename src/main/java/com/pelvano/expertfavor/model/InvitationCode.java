/*
 * Holds a user's invitation code and its usage counters (total, remaining and used times), read
 * straight from the JSON keys.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请码类
 */
public class InvitationCode extends BaseItem {

    public  java.lang.Long userId;

    public  String invitationCode;

    public  java.lang.Integer invitationTotalTimes;

    public  java.lang.Integer invitationSurplusTimes;

    public  java.lang.Integer invitationUsedTimes;


    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException{

        this.userId=  jsonObject.optLong("userId");

        this.invitationCode=  jsonObject.optString("invitationCode");

        // The three counters are read independently, and nothing here checks that used plus
        // remaining equals total. A missing counter reads as 0.
        this.invitationTotalTimes=  jsonObject.optInt("invitationTotalTimes");

        this.invitationSurplusTimes=  jsonObject.optInt("invitationSurplusTimes");

        this.invitationUsedTimes=  jsonObject.optInt("invitationUsedTimes");

    }



}
