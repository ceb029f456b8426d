/*
 * Holds one work-history entry for a user: its id, the user id, text, image addresses, image count
 * and content type. Each value is read from the JSON key of the same name.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作简历类
 */
public class JobResume extends BaseItem {

    public  java.lang.Long jobResumeId;

    public  java.lang.Long userId;

    public  String text;

    public  String images;

    public  java.lang.Integer imageSize;

    public  java.lang.Integer contentType;

    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException{

        // Missing ids read as 0 rather than null.
        this.jobResumeId=  jsonObject.optLong("jobResumeId");

        this.userId=  jsonObject.optLong("userId");

        this.text=  jsonObject.optString("text");

        this.images=  jsonObject.optString("images");

        this.imageSize=  jsonObject.optInt("imageSize");

        this.contentType=  jsonObject.optInt("contentType");

    }

}
