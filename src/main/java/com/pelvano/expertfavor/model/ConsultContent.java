/*
 * Holds one entry in a consultation thread, read from JSON. It covers the order number the entry
 * belongs to, the asker and expert ids, text and images, content type, a floor number, a
 * first-content flag, an entry type and a creation time.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询内容类
 */
public class ConsultContent extends BaseItem {

    public  String orderNumber;

    public  java.lang.Long advisoryUserId;

    public  java.lang.Long professionPeopleUserId;

    public  String text;

    public  String images;

    public  java.lang.Integer imageSize;

    public  java.lang.Integer contentType;

    public  java.lang.Integer floor;

    public  java.lang.Integer isFirstContent;

    public  java.lang.Integer advisoryContentType;

    public  String createTime;

    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException{


        // Missing string keys become empty strings and missing integer keys become 0, so floor and
        // isFirstContent read as 0 when absent.
        this.orderNumber=  jsonObject.optString("orderNumber");

        this.advisoryUserId=  jsonObject.optLong("advisoryUserId");

        this.professionPeopleUserId=  jsonObject.optLong("professionPeopleUserId");

        this.text=  jsonObject.optString("text");

        this.images=  jsonObject.optString("images");

        this.imageSize=  jsonObject.optInt("imageSize");

        this.contentType=  jsonObject.optInt("contentType");

        this.floor=  jsonObject.optInt("floor");

        this.isFirstContent=  jsonObject.optInt("isFirstContent");

        this.advisoryContentType=  jsonObject.optInt("advisoryContentType");

        this.createTime=  jsonObject.optString("createTime");

    }
}
