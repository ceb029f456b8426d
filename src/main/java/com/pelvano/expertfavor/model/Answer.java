/*
 * Holds one answer to a question, read from JSON. It covers who answered (id, nickname and
 * avatar), which question, the text and images, and counters and flags such as the like count, the
 * best-answer mark and the status. initFromJson fills every field directly from the object's keys.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回答类
 */
public class Answer extends BaseItem {

    public  java.lang.Long professionQuestionAnswerId;
    public  java.lang.Long professionPeopleUserId;

    public String professionPeopleUserNick;

    public  String professionPeopleUserImage;

    public  java.lang.Long professionQuestionId;

    public  String answerContent;

    public  String answerImages;

    public  java.lang.Integer answerImageSize;

    public  java.lang.Integer contentType;

    public  java.lang.Integer goodNumber;

    public  java.lang.Integer isBestAnswer;

    public  java.lang.Integer answerStatus;

    public  String createTime;

    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException {

        // Each opt getter returns a primitive that is boxed here, so none of the wrapper fields is
        // null after this method. A missing numeric key becomes 0 and a missing string key becomes
        // an empty string.
        this.professionQuestionAnswerId = jsonObject.optLong("professionQuestionAnswerId");
        this.professionPeopleUserId = jsonObject.optLong("professionPeopleUserId");
        this.professionPeopleUserNick = jsonObject.optString("professionPeopleUserNick");
        this.professionPeopleUserImage = jsonObject.optString("professionPeopleUserImage");
        this.professionQuestionId = jsonObject.optLong("professionQuestionId");
        this.answerContent = jsonObject.optString("answerContent");
        this.answerImages = jsonObject.optString("answerImages");
        this.answerImageSize = jsonObject.optInt("answerImageSize");
        this.contentType = jsonObject.optInt("contentType");
        this.goodNumber = jsonObject.optInt("goodNumber");
        this.isBestAnswer = jsonObject.optInt("isBestAnswer");
        this.answerStatus = jsonObject.optInt("answerStatus");
        this.createTime = jsonObject.optString("createTime");

    }

}
