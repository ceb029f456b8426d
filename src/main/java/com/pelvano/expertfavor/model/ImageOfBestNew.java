/*
 * Holds an image address with a start and an end time, read from JSON after BaseItem's own fields.
 * A missing key yields an empty string.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新精选答案图片
 */
public class ImageOfBestNew extends BaseItem {

    public String imageUrl;

    public  String startTime;

    public  String endTime;

    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException{

        super.initFromJson(jsonObject);
        this.imageUrl=  jsonObject.optString("imageUrl");

        this.startTime=  jsonObject.optString("startTime");

        this.endTime=  jsonObject.optString("endTime");

    }

}
