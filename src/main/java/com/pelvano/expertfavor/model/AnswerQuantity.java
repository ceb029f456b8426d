/*
 * Carries answer counts read from JSON: a total, how many are used, how many are unused and how
 * many are in progress. Each count is read after BaseItem's own fields.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回答总数类
 */
public class AnswerQuantity extends BaseItem {


    public Integer allQuantity;

    public Integer usedAnswerQuantity;

    public  java.lang.Integer noUseAnswerQuantity;

    public  java.lang.Integer answeringQuantity;

    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException{

        super.initFromJson(jsonObject);

        // A missing count key reads as 0.
        this.allQuantity=  jsonObject.optInt("allQuantity");

        this.usedAnswerQuantity=  jsonObject.optInt("usedAnswerQuantity");

        this.noUseAnswerQuantity=  jsonObject.optInt("noUseAnswerQuantity");

        this.answeringQuantity=  jsonObject.optInt("answeringQuantity");

    }



}
