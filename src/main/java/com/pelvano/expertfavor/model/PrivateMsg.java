/*
 * Holds one private message between two users and fills it from a server JSON object. initFromJson
 * first runs the base class parsing, then reads each field through ParseUtils under a key of the
 * same name. Callers create an instance with the empty constructor and call initFromJson once per
 * JSON item.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:私信消息实体类
 */
public class PrivateMsg extends BaseItem {

    private static final long serialVersionUID = -6012998790938157746L;
    public long fromId;
    public long toId;
    public int msgType;
    public String title;
    public String creationDate;
    public String resLink;//资源文件的路径
    public int resTime;//指的是资源的时间长度
    public String stanza;

    public PrivateMsg() {
    }

    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        super.initFromJson(p_item);
        // Assigned after super.initFromJson, so the id read here replaces any id the base parsing
        // set.
        id =ParseUtils.getJsonLong(p_item, "id");
        fromId = ParseUtils.getJsonLong(p_item, "fromId");
        toId = ParseUtils.getJsonLong(p_item, "toId");
        creationDate = ParseUtils.getJsonString(p_item, "creationDate");
        stanza = ParseUtils.getJsonString(p_item, "stanza");
        msgType = ParseUtils.getJsonInt(p_item, "msgType");
        title = ParseUtils.getJsonString(p_item, "title");
        resLink = ParseUtils.getJsonString(p_item, "resLink");
        resTime = ParseUtils.getJsonInt(p_item, "resTime");
    }

}
