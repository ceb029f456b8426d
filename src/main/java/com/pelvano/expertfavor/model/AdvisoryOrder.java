/*
 * Holds one advisory order read from JSON: the order number, the two user ids, the text and image
 * content, the content type and the amount paid. initFromJson lets BaseItem read its own fields
 * first, then copies each key using the org.json opt getters.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询订单类
 */
public class AdvisoryOrder extends BaseItem {

    public  String orderNumber;

    public  java.lang.Long userId;
    public  java.lang.Long professionPeopleUserId;

    public  String text;

    public  String images;

    public  java.lang.Integer imageSize;

    public  java.lang.Integer contentType;

    public java.lang.Double payMoney;

    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException{

        super.initFromJson(jsonObject);

        this.orderNumber=  jsonObject.optString("orderNumber");

        this.userId=  jsonObject.optLong("userId");

        this.professionPeopleUserId=  jsonObject.optLong("professionPeopleUserId");

        this.text=  jsonObject.optString("text");

        this.images=  jsonObject.optString("images");

        this.imageSize=  jsonObject.optInt("imageSize");

        this.contentType=  jsonObject.optInt("contentType");

        // optDouble yields NaN, not zero, when payMoney is absent. The boxed field then holds NaN
        // rather than null.
        this.payMoney=  jsonObject.optDouble("payMoney");

    }

}
