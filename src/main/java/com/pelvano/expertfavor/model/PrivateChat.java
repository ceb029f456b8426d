/*
 * Holds one private-chat entry read from JSON: a user's id, nickname and image, a message time,
 * text and type, and an unread count. Each value is read through ParseUtils after BaseItem's own
 * fields.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊
 */
public class PrivateChat extends BaseItem {

    private static final long serialVersionUID = 6675037219705006847L;
    /**
     * 用户ID
     */
    public long userId;

    /**
     * 用户别名
     */
    public String nick;
    /**
     * 图片Url
     */
    public String image;
    /**
     * 消息时间
     */
    public String creationDate;
    /**
     * 内容
     */
    public String stanza;

    /**
     * 消息类型
     */
    public String msgType;

    /**
     * 未读消息数量
     */
    public int noReadNum;


    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException {

        super.initFromJson(jsonObject);

        // msgType is kept as a String here, while ChatMsg stores its message type as an int, so
        // values moving between the two need converting.
        this.userId = ParseUtils.getJsonLong(jsonObject, "userId");
        this.nick = ParseUtils.getJsonString(jsonObject, "nick");
        this.image = ParseUtils.getJsonString(jsonObject, "image");
        this.creationDate = ParseUtils.getJsonString(jsonObject,
                "creationDate");
        this.stanza = ParseUtils.getJsonString(jsonObject, "stanza");
        this.msgType = ParseUtils.getJsonString(jsonObject, "msgType");
        this.noReadNum = ParseUtils.getJsonInt(jsonObject, "noReadNum");


    }


}
