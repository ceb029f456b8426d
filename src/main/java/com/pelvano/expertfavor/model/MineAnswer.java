/*
 * Holds one of the current user's answers together with the question it answers. On the answer
 * side it keeps the ids, text, images, content type, like count, best-answer flag, status and
 * time. On the question side it keeps the title, text, images, content type and status.
 * initFromJson reads BaseItem's fields first, then each key with the org.json opt getters.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的回答
 */
public class MineAnswer extends BaseItem {


    public  java.lang.Long professionQuestionAnswerId;

    public   java.lang.Long professionQuestionId;

    public   String answerContent;

    public  String answerImages;

    public  java.lang.Integer answerImageSize;

    public  java.lang.Integer contentType;

    public  java.lang.Integer goodNumber;

    public  java.lang.Integer isBestAnswer;

    public  java.lang.Integer answerOutStatus;

    public   String createTime;

    public  String questionTitle;

    public  String questionContent;

    public   String questionImages;

    public  java.lang.Integer questionImageSize;

    public java.lang.Integer questionContentType;

    public java.lang.Integer questionStatus;

    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException{

        super.initFromJson(jsonObject);

        // Fields are read in a different order from their declaration, which has no effect because
        // each key is read on its own. Every numeric field ends up non-null, with 0 for a missing
        // key, and every string field ends up non-null as well.
        this.professionQuestionAnswerId=  jsonObject.optLong("professionQuestionAnswerId");

        this.professionQuestionId=  jsonObject.optLong("professionQuestionId");

        this.answerContent=  jsonObject.optString("answerContent");

        this.answerImages=  jsonObject.optString("answerImages");

        this.answerImageSize=  jsonObject.optInt("answerImageSize");

        this.contentType=  jsonObject.optInt("contentType");

        this.goodNumber=  jsonObject.optInt("goodNumber");

        this.isBestAnswer=  jsonObject.optInt("isBestAnswer");

        this.questionTitle=  jsonObject.optString("questionTitle");

        this.questionContent=  jsonObject.optString("questionContent");

        this.questionImages=  jsonObject.optString("questionImages");

        this.questionImageSize=  jsonObject.optInt("questionImageSize");

        this.questionContentType=  jsonObject.optInt("questionContentType");

        this.questionStatus=  jsonObject.optInt("questionStatus");

        this.answerOutStatus=  jsonObject.optInt("answerOutStatus");

        this.createTime=  jsonObject.optString("createTime");


    }

}
