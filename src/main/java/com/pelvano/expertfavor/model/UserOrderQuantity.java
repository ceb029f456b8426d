/*
 * Carries a user's order counts (all, unpaid, finished) from JSON after the base parsing; each
 * Integer is null before initFromJson and 0 afterwards if its key is absent.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @description:用户订单数量
 *
 */
public class UserOrderQuantity extends BaseItem {

    public Integer allQuantity;

    public Integer noPayQuantity;

    public Integer finishQuantity;

    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        super.initFromJson(p_item);

        this.allQuantity = p_item.optInt("allQuantity");

        this.noPayQuantity = p_item.optInt("noPayQuantity");

        this.finishQuantity = p_item.optInt("finishQuantity");
    }

}
