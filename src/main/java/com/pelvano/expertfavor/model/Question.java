/*
 * Models a paid question posted to professionals, with its author, images, bounty, deadline,
 * answer count, status and best-answer author, all copied from one JSON object in initFromJson
 * after the base parsing. Every field is read with an org.json opt getter, so the method does not
 * fail on a missing key. Numeric ids and counts become 0, strings become empty and bountyMoney
 * becomes NaN.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class Question extends BaseItem {

    /**
     * 问题ID
     */
    public Long professionQuestionId;

    /**
     * 问题标题
     */
    public String questionTitle;

    /**
     * 问题内容
     */
    public String questionContent;

    /**
     * 发布用户昵称
     */
    public String publishUserNick;

    /**
     * 发布用户ID
     */
    public Long publishUserId;

    /**
     * 发布用户头像
     */
    public String publishUserImage;

    /**
     * 问题图片(多张逗号隔开)
     */
    public String questionImages;

    /**
     * 专业人士类别名称
     */
    public String professionTypeName;

    /**
     * 问题图片数量
     */
    public Integer questionImageSize;

    /**
     * 专业人士类别ID
     */
    public Long professionTypeId;

    /**
     * 悬赏金额
     */
    public Double bountyMoney;

    /**
     * 问题截止时间
     */
    public String deadlineTime;

    /**
     * 内容类型:1语音，2文本
     */
    public Integer contentType;

    /**
     * 是否有悬赏金额:1有，2没有
     */
    public Integer hasbountyMoney;

    /**
     * 是否匿名
     */
    public Integer isAnonymous;

    /**
     * 创建时间
     */
    public String createTime;

    /**
     * 完成时间
     */
    public String finishTime;

    /**
     * 最佳答案
     */
    public String bestAnswerContent;

    /**
     * 问题被回答的答案数量
     */
    public Integer answerNumber;

    /**
     * 该问题是否已经结束提问,1为true,2为false
     */
    public Integer hasBestAnswer;

    /**
     * 是否已结束
     */
    public Integer isOver;

    /**
     * 状态:1待回答，2已回答，3已偿付，4已流标
     */
    public Integer questionStatus;
    
    /**
     * 最佳答案专家id
     */
    public Long bestAnswerProfessionPeopleUserId;
    
    /**
     * 最佳答案专家昵称
     */
    public String bestAnswerProfessionPeopleUserNick;
    
    /**
     * 最佳答案头像
     */
    public String bestAnswerProfessionPeopleUserImage;
    
    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        super.initFromJson(p_item);
        this.professionQuestionId = p_item.optLong("professionQuestionId");
        this.questionTitle = p_item.optString("questionTitle");
        this.questionContent = p_item.optString("questionContent");
        this.publishUserNick = p_item.optString("publishUserNick");
        this.publishUserId = p_item.optLong("publishUserId");
        this.publishUserImage = p_item.optString("publishUserImage");
        // The images stay as one comma-separated string; questionImageSize is read separately from
        // the JSON and is not counted from this string.
        this.questionImages = p_item.optString("questionImages");
        this.professionTypeName = p_item.optString("professionTypeName");
        this.questionImageSize = p_item.optInt("questionImageSize");
        this.professionTypeId = p_item.optLong("professionTypeId");
        // Reads NaN when the key is absent, so check hasbountyMoney (1 has, 2 none) before showing
        // or summing the amount.
        this.bountyMoney = p_item.optDouble("bountyMoney");
        this.deadlineTime = p_item.optString("deadlineTime");
        this.contentType = p_item.optInt("contentType");
        // Like hasBestAnswer, this flag uses 1 for yes and 2 for no, so an absent key, read as 0,
        // matches neither value.
        this.hasbountyMoney = p_item.optInt("hasbountyMoney");
        this.isAnonymous = p_item.optInt("isAnonymous");
        this.createTime = p_item.optString("createTime");
        this.finishTime = p_item.optString("finishTime");
        this.bestAnswerContent = p_item.optString("bestAnswerContent");
        this.answerNumber = p_item.optInt("answerNumber");
        this.hasBestAnswer = p_item.optInt("hasBestAnswer");
        this.isOver = p_item.optInt("isOver");
        // A missing status reads as 0, which is outside the documented range 1 to 4, so an unset
        // status can be told apart from a real one.
        this.questionStatus = p_item.optInt("questionStatus");
        // The best-answer author fields come back as 0 and empty strings when their keys are
        // absent, so test hasBestAnswer rather than these values.
        this.bestAnswerProfessionPeopleUserId = p_item.optLong("bestAnswerProfessionPeopleUserId");
        this.bestAnswerProfessionPeopleUserNick = p_item.optString("bestAnswerProfessionPeopleUserNick");
        this.bestAnswerProfessionPeopleUserImage = p_item.optString("bestAnswerProfessionPeopleUserImage");
    }
}
