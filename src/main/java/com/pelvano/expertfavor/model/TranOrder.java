/*
 * An order awaiting payment, filled from JSON. After the base fields are read, it reads the keys
 * tranOrderId and totalMoney. How a missing or malformed key is handled is left to ParseUtils.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易订单（待支付）
 */
public class TranOrder extends BaseItem {

    private static final long serialVersionUID = 6155227425126472021L;

    /**
     * 交易订单号
     */
    public String tranOrderId;

    /**
     * 应付总金额
     */
    public double totalMoney;

    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        // The base class reads its own fields first, then this class reads the two order fields.
        super.initFromJson(p_item);
        this.tranOrderId = ParseUtils.getJsonString(p_item, "tranOrderId");
        this.totalMoney = ParseUtils.getJsonDouble(p_item, "totalMoney");
    }
}
