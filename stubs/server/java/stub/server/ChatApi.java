// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contact_* and SystemMsg_*: friends, friend applications and the chat archive, shared with the chat server
 * (ChatServer), which feeds them. Friends are mutual; user 10 ("系统消息", the system sender) is everyone's friend
 * in the friend list. Every chat message and system message is archived with a global, growing id; a user's
 * history with someone holds the messages of both directions he has not yet acknowledged (readOver).
 */
final class ChatApi {
    static final long SYSTEM_ID = 10;
    static final User SYSTEM = new User(SYSTEM_ID);
    /** userId -> his friends. */
    private static final Map<Long, Set<Long>> friends = new HashMap<>();
    /** "owner:friend" -> the owner's remark for the friend. */
    private static final Map<String, String> remarks = new HashMap<>();
    /** "from:to" -> pending application {userId, creationDate, askMark}. */
    private static final Map<String, JsonObject> applications = new LinkedHashMap<>();
    /** Every message, oldest first: {id, fromId, toId (0 = every user, for announcements), creationDate, ...}. */
    private static final List<JsonObject> messages = new ArrayList<>();
    /** "reader:other" -> id of the newest message the reader has taken. */
    private static final Map<String, Long> readOver = new HashMap<>();

    private ChatApi() {
    }

    static void register() {
        SYSTEM.nick = "系统消息";
        for (JsonElement news : Store.seedList("systemNews")) {
            archive(SYSTEM_ID, 0, 21, news.getAsJsonObject().get("title").getAsString(), news.toString(), "", 0);
        }
        Api.onUser("Contact_friendList", (req, me) -> {
            List<JsonObject> rows = new ArrayList<>();
            rows.add(SYSTEM.info());
            for (long id : friendsOf(me.id)) {
                rows.add(info(me, Store.user(id)));
            }
            return Reply.page(rows, req.integer("pageNo", 1));
        });
        Api.onUser("Contact_searchFriend", (req, me) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (long id : friendsOf(me.id)) {
                JsonObject o = info(me, Store.user(id));
                rows.add((o.get("nick").getAsString() + o.get("remark").getAsString()).contains(req.str("searchKey", "")) ? o : null);
            }
            rows.removeIf(o -> o == null);
            return Reply.list(rows);
        });
        Api.onUser("Contact_modifyFriendMark", (req, me) -> {
            long other = req.lng("otherUserId", 0);
            if (!friendsOf(me.id).contains(other)) {
                return Reply.error("对方不是您的好友");
            }
            remarks.put(me.id + ":" + other, req.str("reMark", ""));
            return Reply.ok();
        });
        Api.onUser("Contact_otherInfo", (req, me) -> {
            User u = member(req.lng("otherUserId", 0));
            return u == null ? Reply.error("该用户不存在") : Reply.ok(info(me, u));
        });
        Api.onUser("Contact_checkCanAddRoster", (req, me) -> {
            long other = req.lng("otherUserId", 0);
            boolean consulted = false;
            for (JsonObject o : Store.table(ConsultApi.ORDERS).values()) {
                long asker = o.get("advisoryUserId").getAsLong();
                long expert = o.get("professionPeopleUserId").getAsLong();
                consulted |= o.get("orderStatus").getAsInt() != ConsultApi.UNPAID
                        && (asker == me.id && expert == other || asker == other && expert == me.id);
            }
            JsonObject o = new JsonObject();
            o.addProperty("userId", me.id);
            o.addProperty("otherUserId", other);
            o.addProperty("canAddRoster", consulted && !friendsOf(me.id).contains(other) ? 1 : 0);
            return Reply.ok(o);
        });
        Api.onUser("Contact_rosterApplayList", (req, me) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : applications.values()) {
                if (a.get("toId").getAsLong() == me.id) {
                    User u = Store.user(a.get("userId").getAsLong());
                    JsonObject o = a.deepCopy();
                    o.addProperty("nick", u.nick);
                    o.addProperty("image", u.image);
                    rows.add(0, o);
                }
            }
            return Reply.page(rows, req.integer("pageNo", 1));
        });
        Api.onUser("Contact_historyMsgList", (req, me) -> Reply.page(unread(me.id, req.lng("otherUserId", 0)), req.integer("pageNo", 1)));
        Api.onUser("Contact_readOverHistoryMsg", (req, me) -> readOver(me.id, req.lng("otherUserId", 0), req.lng("messageId", 0)));
        Api.onUser("Contact_clearHistoryMsg", (req, me) -> readOver(me.id, req.lng("otherUserId", 0), Long.MAX_VALUE));
        Api.onUser("Contact_chatList", (req, me) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (long id : friendsOf(me.id)) {
                JsonObject chat = chat(me, id);
                if (chat != null) {
                    rows.add(chat);
                }
            }
            return Reply.page(rows, req.integer("pageNo", 1));
        });
        Api.onUser("SystemMsg_chat", (req, me) -> {
            JsonObject chat = chat(me, SYSTEM_ID);
            return chat == null ? Reply.noData() : Reply.ok(chat);
        });
        Api.onUser("SystemMsg_historyMsgList", (req, me) -> Reply.page(unread(me.id, SYSTEM_ID), req.integer("pageNo", 1)));
        Api.onUser("SystemMsg_clearHistoryMsg", (req, me) -> readOver(me.id, SYSTEM_ID, req.lng("messageId", 0)));
    }

    /** The user, or the system sender for 10. */
    static User member(long id) {
        return id == SYSTEM_ID ? SYSTEM : Store.user(id);
    }

    static Set<Long> friendsOf(long userId) {
        return friends.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** A friend application's step (jabber:iq:rosterext, from the chat server): apply, agree, refuse or delete. */
    static void apply(long me, String status, long other, String askMark) {
        if ("apply".equals(status) && Store.user(other) != null && other != me && !friendsOf(me).contains(other)) {
            JsonObject a = new JsonObject();
            a.addProperty("userId", me);
            a.addProperty("toId", other);
            a.addProperty("creationDate", Store.now());
            a.addProperty("askMark", askMark == null || askMark.isEmpty() ? "(null)" : askMark);
            applications.put(me + ":" + other, a);
        } else if ("agree".equals(status) && applications.remove(other + ":" + me) != null) {
            applications.remove(me + ":" + other);
            friendsOf(me).add(other);
            friendsOf(other).add(me);
            ChatServer.rosterPush(me, other, "both");
            ChatServer.rosterPush(other, me, "both");
        } else if ("refuse".equals(status)) {
            applications.remove(other + ":" + me);
        } else if ("delete".equals(status) && friendsOf(me).remove(other)) {
            friendsOf(other).remove(me);
            ChatServer.rosterPush(me, other, "remove");
            ChatServer.rosterPush(other, me, "remove");
        }
    }

    static void archive(long from, long to, int msgType, String title, String stanza, String resLink, int resTime) {
        JsonObject m = new JsonObject();
        m.addProperty("id", Store.nextId());
        m.addProperty("fromId", from);
        m.addProperty("toId", to);
        m.addProperty("creationDate", Store.now());
        m.addProperty("msgType", msgType);
        m.addProperty("stanza", stanza);
        m.addProperty("title", title);
        m.addProperty("resLink", resLink);
        m.addProperty("resTime", resTime);
        messages.add(m);
    }

    /** The messages between me and other that me has not acknowledged, newest first. */
    private static List<JsonObject> unread(long me, long other) {
        long seen = readOver.getOrDefault(me + ":" + other, 0L);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : messages) {
            long from = m.get("fromId").getAsLong();
            long to = m.get("toId").getAsLong();
            if (m.get("id").getAsLong() > seen && (from == me && to == other
                    || from == other && (to == me || to == 0 && other == SYSTEM_ID))) {
                rows.add(0, m);
            }
        }
        return rows;
    }

    private static JsonObject readOver(long me, long other, long messageId) {
        List<JsonObject> rows = unread(me, other);
        long upTo = Math.min(messageId, rows.isEmpty() ? 0 : rows.get(0).get("id").getAsLong());
        readOver.merge(me + ":" + other, upTo, Math::max);
        return Reply.ok();
    }

    /** The conversation with other as a chat-list row (its newest unread message and their count), or null. */
    private static JsonObject chat(User me, long other) {
        List<JsonObject> rows = unread(me.id, other);
        if (rows.isEmpty()) {
            return null;
        }
        JsonObject last = rows.get(0);
        User u = member(other);
        JsonObject o = new JsonObject();
        o.addProperty("userId", other);
        o.addProperty("nick", u.nick);
        o.addProperty("image", u.image);
        o.addProperty("creationDate", last.get("creationDate").getAsString());
        o.addProperty("stanza", last.get("stanza").getAsString());
        o.addProperty("msgType", last.get("msgType").getAsString());
        o.addProperty("noReadNum", rows.stream().filter(m -> m.get("fromId").getAsLong() == other).count());
        return o;
    }

    private static JsonObject info(User me, User u) {
        JsonObject o = u.info();
        o.addProperty("remark", remarks.getOrDefault(me.id + ":" + u.id, ""));
        return o;
    }
}
