/*
 * Declares the contact and chat calls: roster applications, friends, chats, search, remarks and
 * message history. Each method returns void and takes a CallBackHandler, so any result reaches the
 * caller only through that handler.
 */
package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

public interface ContactDao {

    /**
     * The three list calls page only by an int index.
     */
    void rosterApplayList(int index, CallBackHandler callBackHandler);

    void friendList(int index, CallBackHandler callBackHandler);

    void chatList(int index, CallBackHandler callBackHandler);

    void searchFriend(String keyword, CallBackHandler callBackHandler);

    void getOtherInfo(String friendId, CallBackHandler callBackHandler);

    /**
     * Takes the friend id as a long, while getOtherInfo takes it as a String.
     */
    void modifyFriendMark(long friendId, String mark,
                          CallBackHandler callBackHandler);

    void readOverHistoryMsg(String msgAccountId, String msgId,
                            CallBackHandler callBackHandler);

    /**
     * History is listed, and cleared below, by a primitive long user id.
     */
    void historyMsgList(long userId, int pageIndex,
                        CallBackHandler callBackHandler);

    void clearHistoryMsg(long userId, CallBackHandler callBackHandler);

    /**
     * Boxed Long, so a null user id can be passed through.
     */
    void checkCanAddRoster(Long otherUserId, CallBackHandler callBackHandler);
}
