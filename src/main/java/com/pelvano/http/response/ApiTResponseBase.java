/*
 * Parses one model item: parseJsonData checks that the object is non-null and has a data key, then
 * turns the data child into result through the subclass's parserArrayItem.
 */
package com.pelvano.http.response;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiTResponseBase<T extends BaseItem> extends
        ApiResponseBase {

    public T result;

    public abstract T parserArrayItem(JSONObject item) throws JSONException;

    public void parseJsonData(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null && jsonObject.has("data")) {
            JSONObject objData = ParseUtils.getJsonObject(jsonObject, "data");
            // If the helper yields null, or either check above fails, result keeps whatever it
            // held before.
            if (objData != null)
                result = parserArrayItem(objData);
        }
    }
}
