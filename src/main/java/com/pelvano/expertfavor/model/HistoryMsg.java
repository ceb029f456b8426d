/*
 * One row of the recent-chat list. It holds the other party's main id, nickname and avatar, the
 * latest message's time, text and type, the unread count, an order number and a record type. It is
 * filled only through its constructors.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;

/**
 * 历史消息
 *
 */
public class HistoryMsg extends BaseItem {

    private static final long serialVersionUID = -7924905618221042003L;

    public long mainId = 0;//对方主用户ID
    public String name = "";//对方昵称
    public String image = "";//对方头像
    public String date = "";//最近一次聊天时间
    public String stanza = "";//最近一次聊天内容
    public String msgType = "";//最近一次消息类型
    public int noReadNum = 0;//未读消息数量

    /**
     * orderNum starts at 1, not 0, when the no-argument constructor is used.
     */
    public int orderNum = 1;// 默认为1
    //记录类型
    public String recordType = "";

    public HistoryMsg() {
    }

    public HistoryMsg(long mainId, String name, String image, String date,
                      String stanza, String msgType, int noReadNum, int orderNum, String recordType) {
        super();
        this.mainId = mainId;
        this.name = name;
        this.image = image;
        this.date = date;
        this.stanza = stanza;
        this.msgType = msgType;
        this.noReadNum = noReadNum;
        this.orderNum = orderNum;
        this.recordType = recordType;
    }


}
