package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

/**
 * System message calls; results go to the handler.
 */
public interface SystemMsgDao {

    void chat(CallBackHandler callBackHandler);

    void historyMsgList(int pageIndex,CallBackHandler callBackHandler);

    /**
     * Clears by a message id string, unlike ContactDao, which clears by user id.
     */
    void clearHistoryMsg(String messageId, CallBackHandler callBackHandler);
}
