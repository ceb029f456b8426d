/*
 * Describes one system bank entry with type, logo and name, parsed through ParseUtils after the
 * base class parsing.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @description:系统银行
 *
 */
public class SystemBank extends BaseItem {

    private static final long serialVersionUID = -3724965376892309954L;

    public int bankType;

    public String bankLogo;

    public String bankName;

    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        super.initFromJson(p_item);
        // Set after super.initFromJson, so the id read from the "id" key replaces any value the
        // base parsing assigned.
        this.id = ParseUtils.getJsonLong(p_item, "id");
        this.bankType = ParseUtils.getJsonInt(p_item, "bankType");
        this.bankLogo = ParseUtils.getJsonString(p_item, "bankLogo");
        this.bankName = ParseUtils.getJsonString(p_item, "bankName");

    }

}
