/*
 * Groups one user's chat messages with a count of unread ones, starting empty and at zero.
 */
package com.pelvano.expertfavor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 单用户消息类
 *
 */
public class OneMessages {

    public List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
    public int NewMessageCount = 0; // 未读消息

}
