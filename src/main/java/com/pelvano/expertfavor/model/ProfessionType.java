/*
 * Represents one professional category (id, name, logo), filled from JSON after the base parsing;
 * through the org.json opt getters, a missing id becomes 0 and a missing name or logo an empty
 * string.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 专业人士类别实体类
 */
public class ProfessionType extends BaseItem {

    public Long professionTypeId;

    public String professionTypeName;

    public String professionTypeLogo;

    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        super.initFromJson(p_item);

        this.professionTypeId = p_item.optLong("professionTypeId");

        this.professionTypeName = p_item.optString("professionTypeName");

        this.professionTypeLogo = p_item.optString("professionTypeLogo");
    }

}
