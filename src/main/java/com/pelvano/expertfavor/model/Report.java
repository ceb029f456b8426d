/*
 * A report type entry with only an id and a type name. initFromJson runs the base parsing and then
 * sets id again from the "id" key, so this value wins.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @description:举报
 *
 */
public class Report extends BaseItem{

    private static final long serialVersionUID = -2823625973913968202L;
    public String typeName;

    public Report() {
    }
    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        super.initFromJson(p_item);
         this.id = ParseUtils.getJsonLong(p_item, "id");
         this.typeName=ParseUtils.getJsonString(p_item, "typeName");
    }

}
