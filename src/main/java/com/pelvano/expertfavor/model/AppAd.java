/*
 * Describes one in-app advert, with an id, three image addresses, an outbound link and a title. It
 * fills these from JSON through ParseUtils after BaseItem has read its own fields.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用广告
 *
 */
public class AppAd extends BaseItem {

    private static final long serialVersionUID = 4511846985592291580L;
    //广告ID
    public long adId;
    //广告图
    public String smallImage;
    //广告大图
    public String bigImage;
    //广告网页图
    public String webImage;
    //外部链接
    public String outLink;
    //广告标题
    public String adTitle;

    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException {
        super.initFromJson(jsonObject);
        // adId is a primitive long, so it cannot hold null. The string fields take whatever
        // ParseUtils returns for their keys.
        adId = ParseUtils.getJsonLong(jsonObject, "adId");
        smallImage = ParseUtils.getJsonString(jsonObject, "smallImage");
        bigImage = ParseUtils.getJsonString(jsonObject, "bigImage");
        webImage = ParseUtils.getJsonString(jsonObject, "webImage");
        outLink = ParseUtils.getJsonString(jsonObject, "outLink");
        adTitle = ParseUtils.getJsonString(jsonObject, "adTitle");
    }

}
