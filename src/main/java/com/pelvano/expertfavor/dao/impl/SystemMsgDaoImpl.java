/*
 * Fetches system messages from the server: the latest batch, one page of history, or a clear of
 * messages already pulled. Each call posts a parameter map to PGlobalConfig.SERVER_API plus the
 * endpoint path. It wraps the caller's handler in a CustomRequestCallBack that names the response
 * class for that endpoint. The class keeps no state of its own; paging and the last message id
 * both come from the caller.
 */
package com.pelvano.expertfavor.dao.impl;

import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.expertfavor.dao.SystemMsgDao;
import com.pelvano.expertfavor.response.OfflineMsgResponse;
import com.pelvano.expertfavor.response.SystemMsgResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.http.callback.CustomRequestCallBack;
import com.pelvano.http.response.CommonResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统消息模块
 */
public class SystemMsgDaoImpl extends BaseDaoImpl implements SystemMsgDao {
    private final String CHAT = "api/SystemMsg_chat"; //最新系统消息
    private final String HISTORY_MSG_LIST = "api/SystemMsg_historyMsgList"; //系统消息记录
    private final String CLEAR_HISTORY_MSG = "api/SystemMsg_clearHistoryMsg"; //清除已拉取的系统消息

    @Override
    public void chat(CallBackHandler handler) {
        // Takes no parameters, so an empty map is posted. The reply is read as SystemMsgResponse.
        post(PGlobalConfig.SERVER_API + CHAT, new HashMap<>(), new CustomRequestCallBack<>(handler, SystemMsgResponse.class));
    }

    @Override
    public void historyMsgList(int pageNo, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        // The page number is sent exactly as given. The history reply is read as
        // OfflineMsgResponse, not SystemMsgResponse.
        map.put("pageNo", pageNo);
        post(PGlobalConfig.SERVER_API + HISTORY_MSG_LIST, map, new CustomRequestCallBack<>(handler, OfflineMsgResponse.class));
    }

    /**
     * 调用方传入最后拉取到的消息id
     */
    @Override
    public void clearHistoryMsg(String messageId, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("messageId", messageId);
        // The id is sent unchanged under the key messageId. The reply is only a CommonResponse
        // status.
        post(PGlobalConfig.SERVER_API + CLEAR_HISTORY_MSG, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }
}
