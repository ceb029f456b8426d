/*
 * Holds one system message with a title, image, body content and link. initFromJson runs the base
 * parsing first and then reads the four strings through ParseUtils under keys of the same names.
 * Unlike Report or SystemBank, it does not reassign id after the base parsing.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @description:系统消息
 *
 */
public class SystemNews extends BaseItem {

    private static final long serialVersionUID = -9074311325573601882L;

    public String title;
    public String image;
    public String content;
    public String link;

    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        super.initFromJson(p_item);
        this.title = ParseUtils.getJsonString(p_item, "title");
        this.image = ParseUtils.getJsonString(p_item, "image");
        this.content = ParseUtils.getJsonString(p_item, "content");
        this.link = ParseUtils.getJsonString(p_item, "link");
    }

}
