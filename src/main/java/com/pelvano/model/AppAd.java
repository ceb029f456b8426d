/*
 * Ad model filled from one JSON object: initFromJson runs the base hook, then copies the ad id and
 * the image, link and title strings from keys of the same names through ParseUtils.
 */
package com.pelvano.model;

import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAd extends BaseItem {

    /**
     * A fixed serialVersionUID keeps serialized ads readable by later builds while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 4511846985592291580L;

    public long adId;

    public String smallImage;

    public String bigImage;

    public String webImage;

    public String outLink;

    public String adTitle;

    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException {
        super.initFromJson(jsonObject);
        adId = ParseUtils.getJsonLong(jsonObject, "adId");
        smallImage = ParseUtils.getJsonString(jsonObject, "smallImage");
        bigImage = ParseUtils.getJsonString(jsonObject, "bigImage");
        webImage = ParseUtils.getJsonString(jsonObject, "webImage");
        outLink = ParseUtils.getJsonString(jsonObject, "outLink");
        adTitle = ParseUtils.getJsonString(jsonObject, "adTitle");
    }

}
