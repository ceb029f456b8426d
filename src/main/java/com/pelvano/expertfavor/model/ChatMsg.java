/*
 * Plain serializable record of one chat message, built only through its constructor. It holds the
 * record id, sender id, time, text, message type, title, resource link, voice length, main account
 * id, record type and sticker image link.
 */
package com.pelvano.expertfavor.model;

import java.io.Serializable;

/**
 * 单人聊天记录
 *
 */
public class ChatMsg implements Serializable {

    private static final long serialVersionUID = 6675037219705006847L;

    public long historyId;//--记录Id
    public long fromId;//--消息发送方ID
    public String creationDate;//--创建时间消息时间
    public String stanza;//--内容
    public int msgType;//--消息类型
    public String title;//--标题
    public String resLink; //--资源下载地址（语音，图片，视频等）
    public int resTime;//--语音时间
    public long mainId;//主账号ID
    public String recordType;    //记录类型
    public String chatMemImage;//表情图片链接

    /**
     * Copies the eleven arguments one to one into the same-named fields. No argument is checked,
     * so null strings are stored as given.
     */
    public ChatMsg(long historyId, long fromId, String creationDate,
                   String stanza, int msgType, String title, String resLink,
                   int resTime, long mainId, String recordType, String chatMemImage) {
        super();
        this.historyId = historyId;
        this.fromId = fromId;
        this.creationDate = creationDate;
        this.stanza = stanza;
        this.msgType = msgType;
        this.title = title;
        this.resLink = resLink;
        this.resTime = resTime;
        this.mainId = mainId;
        this.recordType = recordType;
        this.chatMemImage = chatMemImage;
    }

}
