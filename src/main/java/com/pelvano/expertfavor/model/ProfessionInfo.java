/*
 * Describes a professional's public profile (nickname, avatar, specialties, price, credit score,
 * city) and fills it from a JSON object with the org.json opt getters. Absent keys become 0, an
 * empty string or, for price, NaN instead of throwing. The base class's initFromJson is not called
 * here, so only the fields listed in this class are set.
 */
package com.pelvano.expertfavor.model;

import android.text.TextUtils;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 专业信息实体类
 */
public class ProfessionInfo extends BaseItem {

    /**
     * 用户Id
     */
    public Long userId;

    /**
     * 专业人士昵称
     */
    public String nick;

    /**
     * 专业人士头像
     */
    public String image;

    /**
     * 专业人士特长,多个逗号分隔
     */
    public String beGood;

    /**
     * 专业人士介绍
     */
    public String introduction;

    /**
     * 专业人士类别Id
     */
    public Long professionTypeId;

    /**
     * 金额
     */
    public Double price;

    /**
     * 时间单位、字数单位
     */
    public String unitName;

    /**
     * 1：是专业人士，0：不是
     */
    public Integer isProfession;

    /**
     * 信用值
     */
    public Integer creditScore;

    /**
     * 1：男，0：女
     */
    public Integer sex;

    /**
     * 城市Id
     */
    public Long cityId;

    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        this.userId = p_item.optLong("userId");
        this.nick = p_item.optString("nick");
        this.image = p_item.optString("image");
        this.beGood = p_item.optString("beGood");
        // 去掉首尾的括号
        if (!TextUtils.isEmpty(this.beGood)) {
            // Drops the first and last character without checking what they are, so "[law,tax]"
            // becomes "law,tax" and the comma-separated list is left.
            this.beGood = this.beGood.substring(1, this.beGood.length() - 1);
        }
        this.introduction = p_item.optString("introduction");
        this.professionTypeId = p_item.optLong("professionTypeId");
        // optDouble gives NaN when the key is absent, so price is never null after parsing.
        this.price = p_item.optDouble("price");
        this.unitName = p_item.optString("unitName");
        this.isProfession = p_item.optInt("isProfession");
        this.creditScore = p_item.optInt("creditScore");
        this.sex = p_item.optInt("sex");
        this.cityId = p_item.optLong("cityId");
    }

}
