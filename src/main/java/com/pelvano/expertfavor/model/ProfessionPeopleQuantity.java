/*
 * Carries four order counts for a professional, read from a JSON object after the base parsing.
 * Each Integer is null until initFromJson is called, and never null afterwards, because optInt
 * returns 0 for an absent or non-numeric key.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 专业人士各状态数量实体类
 */
public class ProfessionPeopleQuantity extends BaseItem {

    public Integer allQuantity;

    public Integer noTakeQuantity;

    public Integer finishQuantity;

    public Integer noConfrimQuantity;

    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        super.initFromJson(p_item);

        this.allQuantity = p_item.optInt("allQuantity");

        this.noTakeQuantity = p_item.optInt("noTakeQuantity");

        this.finishQuantity = p_item.optInt("finishQuantity");

        this.noConfrimQuantity = p_item.optInt("noConfrimQuantity");
    }

}
