/*
 * Parses a list response: parseJsonData forwards the object to parseJsonObject, which resets
 * result and count, then turns each element of the data array into an item through
 * parserArrayItem, keeping array order.
 */
package com.pelvano.http.response;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListResponseBase<T extends BaseItem> extends
        ApiResponseBase {


    public int count = 0;
    public ArrayList<T> result = new ArrayList<T>();

    public abstract T parserArrayItem(JSONObject item) throws JSONException;

    public void resetResult() {
        result.clear();
        count = 0;
    }

    public void parseJsonObject(JSONObject jsonObject) throws JSONException {
        // Resetting first means a reused instance never mixes in items from an earlier response.
        resetResult();
        JSONArray dataArray = ParseUtils.getJsonArray(jsonObject, "data");
        if (dataArray != null) {
            int dataNum = dataArray.length();
            for (int i = 0; i < dataNum; i++) {
                // getJSONObject throws JSONException when an element is not an object, leaving
                // result only partly filled.
                T item = parserArrayItem(dataArray.getJSONObject(i));
                result.add(item);
            }
        }
    }

    public void parseJsonData(JSONObject jsonObject) throws JSONException {
        parseJsonObject(jsonObject);
    }

}
