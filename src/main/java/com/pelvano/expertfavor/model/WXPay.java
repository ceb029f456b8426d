/*
 * Holds the WeChat Pay request parameters (app id, partner id, prepay id, package, nonce,
 * timestamp, signature), each copied as a string from JSON after the base parsing.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * wxpay参数
 *
 */
public class WXPay extends BaseItem{

    private static final long serialVersionUID = -7540940459356555541L;
    public String timestamp;
    public String sign;
    /**
     * Named with a leading underscore because package is a Java keyword; it is filled from the
     * JSON key "package".
     */
    public String _package;
    public String partnerid;
    public String noncestr;
    public String appid;
    public String prepayid;

    public WXPay() {
    }
    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        super.initFromJson(p_item);
        this.timestamp = ParseUtils.getJsonString(p_item, "timestamp");
        this.sign = ParseUtils.getJsonString(p_item, "sign");
        this._package = ParseUtils.getJsonString(p_item, "package");
        this.partnerid = ParseUtils.getJsonString(p_item, "partnerid");
        this.noncestr = ParseUtils.getJsonString(p_item, "noncestr");
        this.appid = ParseUtils.getJsonString(p_item, "appid");
        this.prepayid = ParseUtils.getJsonString(p_item, "prepayid");
    }

}
