/*
 * Holds a user's push-setting flag, read from JSON after the base parsing; an absent
 * isReceivePushMsg reads as 0, which means do not receive, and an absent userId reads as 0.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingInfo extends BaseItem {

    /**
     * 用户ID
     */
    public Long userId;

    /**
     * 锁屏是否接收推送消息:1：接收，0：不接收
     */
    public Integer isReceivePushMsg;

    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        super.initFromJson(p_item);
        this.userId = p_item.optLong("userId");
        this.isReceivePushMsg = p_item.optInt("isReceivePushMsg");
    }

}
