/*
 * Records one fund transaction: who paid, who was affected, the order numbers, amount, method,
 * type codes and time, all read from JSON through ParseUtils after the base parsing. Several int
 * fields are codes whose meanings appear in the field comments; statusType and userOrderNumber
 * carry no documented values here.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @description:用户资金
 *
 */
public class UserMoney extends BaseItem {

    private static final long serialVersionUID = 27068092458751472L;
    // 支付用户ID
    public long userId;
    //   被操作用户ID
    public long tranUserId;
    public String image;
    public String nick;
    //    支付描述
    public String paySayText;
    //订单号
    public String tranOrderId;
    //金额
    public double tranMoney;
    //支付方式
    public String useWay;
    //    是否收支
    public int useType;
    //     使用类型:1额度，2信用额度，3提成
    public int interfaceType;
    //    支付时间
    public String createTime;
    //    支付状态:1支付，0退款，2冻结
    public int tranType;
    /**
     * Read from its own "statusType" key, separate from tranType; the two codes are parsed
     * independently, and their order of assignment does not matter.
     */
    public int statusType;
    public String userOrderNumber;

    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        super.initFromJson(p_item);
        this.userId = ParseUtils.getJsonLong(p_item, "userId");
        this.tranUserId = ParseUtils.getJsonLong(p_item, "tranUserId");
        this.image = ParseUtils.getJsonString(p_item, "image");
        this.nick = ParseUtils.getJsonString(p_item, "nick");
        this.paySayText = ParseUtils.getJsonString(p_item, "paySayText");
        this.tranOrderId = ParseUtils.getJsonString(p_item, "tranOrderId");
        // tranMoney is a double, so amounts are binary floating point; round or format it before
        // display rather than comparing for exact equality.
        this.tranMoney = ParseUtils.getJsonDouble(p_item, "tranMoney");
        this.useWay = ParseUtils.getJsonString(p_item, "useWay");
        this.useType = ParseUtils.getJsonInt(p_item, "useType");
        this.interfaceType = ParseUtils.getJsonInt(p_item, "interfaceType");
        this.createTime = ParseUtils.getJsonString(p_item, "createTime");
        this.statusType = ParseUtils.getJsonInt(p_item, "statusType");
        this.tranType = ParseUtils.getJsonInt(p_item, "tranType");
        this.userOrderNumber = ParseUtils.getJsonString(p_item, "userOrderNumber");
    }

}
