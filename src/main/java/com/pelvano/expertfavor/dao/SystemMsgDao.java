package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

/**
 * System message calls; results go to the handler.
 */
public interface SystemMsgDao {

    void chat(CallBackHandler callBackHandler);

    void historyMsgList(int pageIndex,CallBackHandler callBackHandler);

    /**
     * Clears by a message type string, unlike ContactDao, which clears by user id.
     */
    void clearHistoryMsg(String msgType, CallBackHandler callBackHandler);
}
