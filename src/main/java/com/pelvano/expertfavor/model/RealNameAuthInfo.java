/*
 * Holds a user's real-name verification submission (name, ID number, three photo URLs, review note
 * and review status) and fills it from JSON with the org.json opt getters. Unlike most models
 * here, initFromJson does not call the base class parsing.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthInfo extends BaseItem {

    private static final long serialVersionUID = 5653005614750287912L;

    /**
     * 用户Id
     */
    public Long userId;

    /**
     * 真实姓名
     */
    public String realName;

    /**
     * 身份证号
     */
    public String identityNum;

    /**
     * 手持本人身份证
     */
    public String personalImage;

    /**
     * 身份证正面照
     */
    public String idFrontImage;

    /**
     * 身份证反面照
     */
    public String idBackImage;

    /**
     * 原因
     */
    public String mark;

    /**
     * 状态:-1已驳回，0审核中，98修改但未上传，99已认证
     */
    public Integer isChecked;

    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        this.userId = p_item.optLong("userId");
        this.realName = p_item.optString("realName");
        this.identityNum = p_item.optString("identityNum");
        this.personalImage = p_item.optString("personalImage");
        this.idFrontImage = p_item.optString("idFrontImage");
        this.idBackImage = p_item.optString("idBackImage");
        this.mark = p_item.optString("mark");
        // An absent key reads as 0, which the documented codes treat as under review, so a missing
        // status cannot be told apart from a pending one.
        this.isChecked = p_item.optInt("isChecked");
    }

}
