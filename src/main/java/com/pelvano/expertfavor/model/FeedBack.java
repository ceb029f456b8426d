/*
 * Holds one feedback entry and its reply: sender id, title, content, image addresses and count,
 * send time, reply state, reply text and reply time. initFromJson reads BaseItem's fields, then
 * reads each key through ParseUtils.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈，
 */

public class FeedBack extends BaseItem {

    private static final long serialVersionUID = 1398144319968003111L;
    //用户ID
    public long userId;
    //反馈标题
    public String title;
    //反馈内容
    public String content;
    //上传图片地址
    public String images;
    //图片数量
    public Integer imageSize;
    //反馈时间,
    public String createTime;
    //回复状态
    public int replyState;
    //回复内容
    public String replyContent;
    //回复时间
    public String replyTime;
    //是否删除
    public int isDelete;

    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException {

        super.initFromJson(jsonObject);
        // This is set after the super call, so this id value is the one that stays.
        this.id = ParseUtils.getJsonLong(jsonObject, "id");
        this.userId = ParseUtils.getJsonLong(jsonObject, "userId");
        this.title = ParseUtils.getJsonString(jsonObject, "title");
        this.content = ParseUtils.getJsonString(jsonObject, "content");
        this.images = ParseUtils.getJsonString(jsonObject, "images");
        // imageSize is a boxed Integer, while replyState is a primitive int and cannot hold null.
        this.imageSize = ParseUtils.getJsonInt(jsonObject, "imageSize");
        this.createTime = ParseUtils.getJsonString(jsonObject, "createTime");
        this.replyState = ParseUtils.getJsonInt(jsonObject, "replyState");
        this.replyContent = ParseUtils.getJsonString(jsonObject, "replyContent");
        this.replyTime = ParseUtils.getJsonString(jsonObject, "replyTime");
    }

}
