/*
 * Holds one consultation order from a JSON list. It joins the asker's id, nickname and avatar with
 * the answering expert's id, nickname and avatar, plus the question text and images, content type,
 * amount paid, order status and creation time. initFromJson reads BaseItem's fields first and then
 * each key with the org.json opt getters.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询订单类
 */
public class Consult extends BaseItem {

    public  String orderNumber;

    public  java.lang.Long advisoryUserId;

    public String advisoryUserNick;

    public  String advisoryUserImage;

    public  java.lang.Long professionPeopleUserId;

    public String professionPeopleUserNick;

    public  String professionPeopleUserImage;

    public  String text;

    public  String images;

    public  java.lang.Integer imageSize;

    public  java.lang.Integer contentType;

    public java.lang.Double payMoney;

    public java.lang.Integer orderStatus;

    public  String createTime;

    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException{

        super.initFromJson(jsonObject);

        this.orderNumber=  jsonObject.optString("orderNumber");

        this.advisoryUserId=  jsonObject.optLong("advisoryUserId");

        this.advisoryUserNick=  jsonObject.optString("advisoryUserNick");

        this.advisoryUserImage=  jsonObject.optString("advisoryUserImage");

        this.professionPeopleUserId=  jsonObject.optLong("professionPeopleUserId");

        this.professionPeopleUserNick=  jsonObject.optString("professionPeopleUserNick");

        this.professionPeopleUserImage=  jsonObject.optString("professionPeopleUserImage");

        this.text=  jsonObject.optString("text");

        this.images=  jsonObject.optString("images");

        this.createTime=  jsonObject.optString("createTime");

        this.imageSize=  jsonObject.optInt("imageSize");

        this.contentType=  jsonObject.optInt("contentType");

        // A missing payMoney becomes NaN through optDouble, while a missing orderStatus or other
        // integer key becomes 0. Each key is read on its own, so the order of these reads has no
        // effect.
        this.payMoney=  jsonObject.optDouble("payMoney");

        this.orderStatus=  jsonObject.optInt("orderStatus");

    }

}
