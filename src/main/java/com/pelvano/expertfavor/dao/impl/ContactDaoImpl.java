/*
 * Maps the contact and chat endpoints onto inherited post calls: friends, profiles, remarks,
 * search, conversations, message history, friend requests, read and clear actions, and the
 * add-friend check. Each method fills a fresh map with its arguments and joins a relative path to
 * the host prefix that post rewrites. It then pairs the request with a response class through
 * CustomRequestCallBack, and the answer arrives later on the given handler. The paths are public
 * static fields, and each method reads its path at call time.
 */
package com.pelvano.expertfavor.dao.impl;

import com.pelvano.expertfavor.dao.ContactDao;
import com.pelvano.expertfavor.response.CanAddRosterResponse;
import com.pelvano.expertfavor.response.ChatMsgResponse;
import com.pelvano.expertfavor.response.FriendListResponse;
import com.pelvano.expertfavor.response.MemberInfoResponse;
import com.pelvano.expertfavor.response.OfflineMsgResponse;
import com.pelvano.expertfavor.response.RosterApplayListResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.http.callback.CustomRequestCallBack;
import com.pelvano.http.response.CommonResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no request state, so every call builds its request independently of the others.
 */
public class ContactDaoImpl extends BaseDaoImpl implements ContactDao {
    /***
     * 好友列表
     */
    public static String API_FRIEND_LIST = "api/Contact_friendList";

    /**
     * 获取好友的详细信息
     */
    public static String API_OTHERINFO = "api/Contact_otherInfo";



    /**
     * 修改好友备注
     */
    public static String API_MODIFY_FRIEND_MARK = "api/Contact_modifyFriendMark";
    /**
     * 搜索好友
     */
    public static String API_SEARCH_FRIEND = "api/Contact_searchFriend";

    /**
     * 聊天会话列表
     */
    public static String API_CHAT_LIST = "api/Contact_chatList";
    /**
     * 两人间聊天记录
     */
    public static String API_HISTORY_MSG_LIST = "api/Contact_historyMsgList";

    /**
     * 好友请求列表
     */
    public static String API_ROSTER_APPLAY_LIST = "api/Contact_rosterApplayList";
    /**
     * 删除会话
     */
    public static String API_CLEAR_HISTORY_MSG = "api/Contact_clearHistoryMsg";
    /**
     * 清除一条未读聊天记录
     */
    public static String API_READ_OVER_HISTORY_MSG = "api/Contact_readOverHistoryMsg";
    /**
     * 检查是否可以加好友
     */
    public static String CHECK_CAN_ADD_ROSTER = "api/Contact_checkCanAddRoster";

    /**
     * 好友列表
     */
    @Override
    public void friendList(int pageNo, CallBackHandler handler) {
        // pageNo goes out as its decimal string, so 3 becomes "3"; no bound is checked here.
        Map<Object, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        post("https://www.api-host.example/" + API_FRIEND_LIST, map, new CustomRequestCallBack<>(handler, FriendListResponse.class));
    }

    /**
     * 获取好友资料
     */
    @Override
    public void getOtherInfo(String otherUserId, CallBackHandler handler) {
        // otherUserId is a String here but a long in modifyFriendMark, and both reach the server
        // in the same text form. A null String drops the key.
        Map<Object, Object> map = new HashMap<>();
        map.put("otherUserId", otherUserId);
        post("https://www.api-host.example/" + API_OTHERINFO, map, new CustomRequestCallBack<>(handler, MemberInfoResponse.class));
    }

    /**
     * 修改备注
     */
    @Override
    public void modifyFriendMark(long otherUserId, String reMark, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("otherUserId", otherUserId);
        map.put("reMark", reMark);
        // The remark is sent as given, so a null reMark leaves only otherUserId and the common
        // fields in the body.
        post("https://www.api-host.example/" + API_MODIFY_FRIEND_MARK, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    /**
     * 搜索联系人
     */
    @Override
    public void searchFriend(String searchKey, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        // Search results reuse FriendListResponse, the same class the paged friend list uses; a
        // null searchKey sends no search key at all.
        map.put("searchKey", searchKey);
        post("https://www.api-host.example/" + API_SEARCH_FRIEND, map, new CustomRequestCallBack<>(handler, FriendListResponse.class));
    }

    /**
     * Pages the conversation list by pageNo and pairs it with ChatMsgResponse.
     */
    @Override
    public void chatList(int pageNo, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        post("https://www.api-host.example/" + API_CHAT_LIST, map, new CustomRequestCallBack<>(handler, ChatMsgResponse.class));
    }

    /**
     * 获取聊天记录
     */
    @Override
    public void historyMsgList(long otherUserId, int pageNo, CallBackHandler handler) {
        // The history is between the logged-in user, identified by the userId that post appends,
        // and otherUserId, paged by pageNo.
        Map<Object, Object> map = new HashMap<>();
        map.put("otherUserId", otherUserId);
        map.put("pageNo", pageNo);
        post("https://www.api-host.example/" + API_HISTORY_MSG_LIST, map, new CustomRequestCallBack<>(handler, OfflineMsgResponse.class));
    }

    /**
     * Pages incoming friend requests, with only pageNo beyond the common fields.
     */
    @Override
    public void rosterApplayList(int pageNo, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        post("https://www.api-host.example/" + API_ROSTER_APPLAY_LIST, map, new CustomRequestCallBack<>(handler, RosterApplayListResponse.class));
    }

    /**
     * Clears the conversation with one contact by sending only otherUserId.
     */
    @Override
    public void clearHistoryMsg(long otherUserId, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("otherUserId", otherUserId);
        post("https://www.api-host.example/" + API_CLEAR_HISTORY_MSG, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    /**
     * Marks one message as read; both ids are strings, and a null one leaves that key out.
     */
    @Override
    public void readOverHistoryMsg(String otherUserId, String messageId, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("otherUserId", otherUserId);
        map.put("messageId", messageId);
        post("https://www.api-host.example/" + API_READ_OVER_HISTORY_MSG, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    /**
     * A boxed Long lets a null id through, in which case only the common fields are sent.
     */
    @Override
    public void checkCanAddRoster(Long otherUserId, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("otherUserId", otherUserId);
        post("https://www.api-host.example/" + CHECK_CAN_ADD_ROSTER, map, new CustomRequestCallBack<>(handler, CanAddRosterResponse.class));
    }
}
