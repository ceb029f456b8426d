/*
 * Drives the app's messages tab against the stub chat server, with `Peer` playing the other side
 * on its own Smack connection. Setup registers two members, befriends them over XMPP, drops the
 * user's own Smack session and logs him into the app, then waits for the app's connection to
 * authenticate. The tests then cover the unread count and system news, the server's refusals and
 * history paging, the logout forced by a second login, the chat user after a change of account,
 * push notifications and the offline-chat receiver. Teardown closes the app's singleton connection
 * so no test inherits another's session.
 */
package com.pelvano.expertfavor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvano.expertfavor.AppRunner;
import com.pelvano.expertfavor.MainActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.Ui;
import com.pelvano.expertfavor.activity.ConsultListActivity;
import com.pelvano.expertfavor.activity.LoginActivity;
import com.pelvano.expertfavor.activity.PrivateChatActivity;
import com.pelvano.expertfavor.activity.SettingActivity;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.db.HistoryDb;
import com.pelvano.expertfavor.db.UserMemberDb;
import com.pelvano.expertfavor.listener.PrivateChatReceiver;
import com.pelvano.expertfavor.model.HistoryMsg;
import com.pelvano.expertfavor.model.PrivateChat;
import com.pelvano.expertfavor.xmpp.XmppConnection;
import com.pelvano.utils.PreferenceUtil;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stub.server.ChatServer;

/** The messages tab, system messages, the chat server's rules, the re-login receiver and push. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagesTest {
    /**
     * The user the app is logged in as; his own Smack connection is closed in setup, so only the
     * app is online for him.
     */
    private Peer me;
    /**
     * Stays connected on its own Smack session and sends the chats the app receives.
     */
    private Peer friend;
    private MainActivity main;

    @After
    public void noChat() {
        XmppConnection.getInstance().closeConnection();
    }

    @Before
    public void loggedInWithAFriend() throws Exception {
        // The singleton may still hold a connection from before this class ran, so it is closed
        // before new users are made.
        XmppConnection.getInstance().closeConnection();
        me = new Peer("张三");
        friend = new Peer("王五");
        Peer.befriend(me, friend);
        // This session was only needed to make the friendship; once it is dropped, the app's login
        // below is the only chat client for `me`.
        me.xmpp.disconnect();
        Ui.login(me.phone);
        main = Ui.start(MainActivity.class, new Intent());
        // Tests send chats right after setup, so they wait until the app's own connection is
        // authenticated.
        Ui.waitFor(() -> XmppConnection.getInstance().connection.isAuthenticated());
    }

    @Test
    public void chatListCountsUnreadAndShowsSystemNews() throws Exception {
        // The friend list (1) is opened first and the test waits for the system-message row; only
        // then does it switch to the chat list (0).
        Peer.tab(main, 1);
        Ui.waitFor(() -> Ui.texts(main).contains("系统消息"));
        ListView chats = Peer.tab(main, 0);
        friend.say(me.id, "1", "在吗", "");
        friend.say(me.id, "1", "有空聊聊", "");
        ChatServer.system(me.id, 21, "平台公告", "{\"title\":\"平台公告\",\"content\":\"新功能上线\",\"link\":\"\",\"hasChild\":0}");
        Ui.waitFor(() -> Ui.texts(main).contains("有空聊聊") && Ui.texts(main).contains("系统消息"));
        // Two chats from the friend plus one system announcement make the unread badge 3, so it
        // adds up the counts of both conversations.
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_msg_num)).getText().toString());
        System.out.println(Ui.texts(main) + "-> " + Ui.shot(main, "chat-list"));

        // Scans for the row whose `mainId` is 10, the conversation that opens as the system chat
        // below; the loop has no bound, so it needs such a row to be present.
        int row = 0;
        while (((HistoryMsg) chats.getAdapter().getItem(row)).mainId != 10) {
            row++;
        }
        Peer.tap(chats, row);
        PrivateChatActivity system = Ui.next(PrivateChatActivity.class);
        Ui.waitFor(() -> Ui.texts(system).contains("平台公告") && Ui.texts(system).contains("欢迎来到专家帮"));
        System.out.println(Ui.texts(system) + "-> " + Ui.shot(system, "chat-system"));
        // With the system chat open, page 1 of the system-message history call answers code -1.
        assertTrue(me.post("SystemMsg_historyMsgList", "pageNo=1").contains("\"code\":-1"));
    }

    @Test
    public void chatServerRules() throws Exception {
        try {
            // A login whose password is not the user's session id must be refused with XMPP error
            // 401.
            Peer.connect(me.id + "", "not-the-session");
            fail("a wrong sessionId logs in");
        } catch (XMPPException refused) {
            assertEquals(401, refused.getXMPPError().getCode());
        }
        // A member who is not a friend gets an error stanza marked not-acceptable back. After half
        // a second the text is still absent from the chat list, and his history call with `me`
        // answers code -1.
        Peer stranger = new Peer("陌生人");
        stranger.say(me.id, "1", "加个好友吧", "");
        stranger.await(x -> x.contains("type=\"error\"") && x.contains("not-acceptable"));
        Peer.tab(main, 0);
        Ui.settle(500);
        assertFalse(Ui.texts(main).contains("加个好友吧"));
        assertTrue(stranger.post("Contact_historyMsgList", "otherUserId=" + me.id + "&pageNo=1").contains("\"code\":-1"));

        // Twelve chats from the friend: page 2 of the history still holds the first one, and page
        // 3 answers code -1. The closing quote in the match keeps 消息10, 消息11 and 消息12 from
        // counting as 消息1.
        for (int i = 1; i <= 12; i++) {
            friend.say(me.id, "1", "消息" + i, "");
        }
        Ui.waitFor(() -> Ui.texts(main).contains("消息12"));
        String history = "Contact_historyMsgList";
        assertTrue(me.post(history, "otherUserId=" + friend.id + "&pageNo=2").contains("消息1\""));
        assertTrue(me.post(history, "otherUserId=" + friend.id + "&pageNo=3").contains("\"code\":-1"));
    }

    @Test
    public void loginOnAnotherDeviceLogsOut() throws Exception {
        // Logs in as `me` a second time over HTTP, which gives a new session id, then connects
        // over Smack with it as a second device would. The app must then toast, clear its stored
        // `sessionId` and go to `LoginActivity`.
        Ui.call(h -> CollectionHelper.getInstance().getLoginDao().login(me.phone, Ui.PASSWORD, "android", "", "", "", 2, "", h));
        Peer.connect(me.id + "", Peer.user(me.phone).sessionId);
        Ui.waitFor(() -> "您的账号在另外一台设备上登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", PreferenceUtil.readStringValue(main, "sessionId"));
        Ui.next(LoginActivity.class);
    }

    @Test
    public void nextUserAfterLogoutChatsAsHimself() throws Exception {
        // Kept so the test can check that logging out closes this very connection.
        XMPPConnection old = XmppConnection.getInstance().connection;
        SettingActivity settings = Ui.start(SettingActivity.class, new Intent().putExtra("mode", 0));
        settings.findViewById(R.id.btn_login_out).performClick();
        Ui.waitFor(settings::isFinishing);
        assertFalse(old.isConnected());
        String next = Ui.newUser();
        Ui.login(next);
        Ui.waitFor(() -> XmppConnection.getInstance().connection != null && XmppConnection.getInstance().connection.isAuthenticated());
        // The app's connection must carry the new user's id at localhost with the Smark-Android
        // resource, not the old user's.
        assertEquals(Peer.user(next).id + "@localhost/Smark-Android", XmppConnection.getInstance().connection.getUser());
    }

    @Test
    public void pushShowsItsNotificationAndTheClientIdIsSaved() throws Exception {
        // The push client id stored at startup under `channelId` must not be empty, and after
        // another login the backend must hold the same value for `me`.
        String clientId = PreferenceUtil.readStringValue(main, "channelId");
        assertNotEquals("", clientId);
        Ui.login(me.phone);
        assertEquals(clientId, Peer.user(me.phone).channelId);

        String payload = "{\"title\":\"咨询有新回复\",\"description\":\"专家回复了您的咨询\",\"custom_content\":{\"userId\":" + me.id
                + ",\"Activity\":{\"activity\":\"ConsultListActivity\",\"int\":{\"type\":1}}}}";
        // Delivered as the push SDK's broadcast: action 10001, task and message ids, and the JSON
        // payload as UTF-8 bytes. Its `custom_content` names `ConsultListActivity` with the int
        // extra type 1.
        main.sendBroadcast(new Intent("com.igexin.sdk.action.expertfavor").setPackage(main.getPackageName())
                .putExtra("action", 10001).putExtra("taskid", "t1").putExtra("messageid", "m1")
                .putExtra("payload", payload.getBytes("UTF-8")));
        Ui.settle(300);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("咨询有新回复", shadowOf(shown).getContentTitle().toString());
        // The notification's pending intent holds several intents; the one at index 1 must open
        // `ConsultListActivity` with type 1.
        Intent[] opens = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(ConsultListActivity.class.getName(), opens[1].getComponent().getClassName());
        assertEquals(1, opens[1].getIntExtra("type", 0));
    }

    @Test
    public void chatSummariesAfterOneFromAnUnknownSenderAreKept() {
        // The friend must be in the app's member database before the receiver runs, or neither
        // summary would have a known sender.
        Ui.waitFor(() -> UserMemberDb.getInstance(main).getInfo(friend.id) != null);
        ArrayList<PrivateChat> chats = new ArrayList<>();
        // The first summary comes from an id 100000 above the friend's, which no member has; the
        // second comes from the friend, so the test checks that an unknown sender ahead of him
        // does not stop his summary being stored.
        for (long from : new long[]{friend.id + 100000, friend.id}) {
            PrivateChat chat = new PrivateChat();
            chat.userId = from;
            chat.msgType = "1";
            chat.stanza = "离线时的消息";
            chat.creationDate = "2024-01-01 08:00:00";
            chats.add(chat);
        }
        new PrivateChatReceiver().onReceive(main, new Intent().putExtra("privateChats", chats));
        // The friend's summary must be in the history table under the friend category with its
        // text intact.
        assertEquals("离线时的消息", HistoryDb.getInstance(main).getHistoryMsg(friend.id + "", "friend").stanza);
    }
}
