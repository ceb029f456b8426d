package com.pelvano.expertfavor.chat;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvano.expertfavor.MainActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.Ui;
import com.pelvano.expertfavor.activity.ApplyActivity;
import com.pelvano.expertfavor.dao.CollectionHelper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import stub.server.ChatServer;
import stub.server.Store;
import stub.server.StubServer;
import stub.server.User;

/** The other user of a chat test: a registered member logged in over HTTP and on his own Smack connection; and the
 * screen steps the chat tests share. */
final class Peer {
    final String phone;
    final long id;
    final XMPPConnection xmpp;
    /**
     * Smack's listener thread adds packets while the test thread reads them, hence a copy-on-write
     * list.
     */
    final List<Packet> got = new CopyOnWriteArrayList<>();

    /** A new member called nick, logged in. */
    Peer(String nick) throws Exception {
        // New member, logged in over HTTP, then renamed to nick and connected to the chat server
        // under his id and session id.
        phone = Ui.newUser();
        Ui.call(h -> CollectionHelper.getInstance().getLoginDao().login(phone, Ui.PASSWORD, "android", "", "", "", 2, "", h));
        User u = user(phone);
        // The stub server's threads use the same store, so every access holds Store.LOCK.
        synchronized (Store.LOCK) {
            u.nick = nick;
        }
        id = u.id;
        xmpp = connect(id + "", u.sessionId);
        // Records every packet from here on. Packets that arrived before the listener was added
        // are not seen.
        xmpp.addPacketListener(got::add, new PacketTypeFilter(Packet.class));
    }

    static User user(String phone) {
        synchronized (Store.LOCK) {
            return Store.userByPhone(phone);
        }
    }

    static XMPPConnection connect(String user, String password) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("localhost", ChatServer.PORT, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        // Same resource as the app uses.
        c.login(user, password, "Smark-Android");
        return c;
    }

    /** A chat message as the app sends it (XmppConnection.sendMsgByType). */
    void say(long to, String msgType, String stanza, String resLink) {
        Message m = new Message(to + "@localhost", Message.Type.chat);
        m.addBody("msgType", msgType);
        m.addBody("stanza", stanza);
        m.addBody("resLink", resLink);
        // Text messages carry a playing time of 0.
        m.addBody("resTime", "0");
        m.addBody("title", "");
        xmpp.sendPacket(m);
    }

    /** A friend application step as the app sends it (XmppConnection.rosterApply). */
    void apply(long other, ApplyExt.ApplyStatus status, String note) {
        ApplyExt ext = new ApplyExt();
        ext.setType(IQ.Type.SET);
        // The application IQ goes to the server domain. Only the apply step also sends a subscribe
        // presence to the other user.
        ext.setTo("localhost");
        ext.setApplyStatus(status);
        ext.putParam("otherUserId", other + "");
        ext.putParam("askMark", note);
        xmpp.sendPacket(ext);
        if (status == ApplyExt.ApplyStatus.apply) {
            Presence p = new Presence(Presence.Type.subscribe);
            p.setTo(other + "@localhost");
            p.setProperty("applyMethod", "rosterApply");
            xmpp.sendPacket(p);
        }
    }

    /** Waits for a packet the test expects and returns it. */
    Packet await(Predicate<String> xml) {
        // Packets received before the call also count, so an earlier match returns at once.
        Ui.waitFor(() -> got.stream().anyMatch(p -> xml.test(p.toXML())));
        return got.stream().filter(p -> xml.test(p.toXML())).findFirst().get();
    }

    /** A backend call as this user (in his live session), by hand: the reply's JSON. */
    String post(String name, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + "api/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The session id is read again on each call because a later login replaces it. The
            // form is appended after an &.
            out.write(("userId=" + id + "&sessionId=" + user(phone).sessionId + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Makes a and b friends through the chat server, as two apps would. */
    static void befriend(Peer a, Peer b) {
        a.apply(b.id, ApplyExt.ApplyStatus.apply, "我是" + a.id);
        // b sees the subscribe first, then agrees; both sides end with subscription both.
        b.await(x -> x.contains("type=\"subscribe\""));
        b.apply(a.id, ApplyExt.ApplyStatus.agree, "");
        a.await(x -> x.contains("subscription=\"both\""));
    }

    /** Opens the messages tab on its chat list (0) or friend list (1). */
    static ListView tab(MainActivity main, int which) {
        main.findViewById(R.id.message_layout).performClick();
        // The chat and friend switches sit in the action bar's custom view, not the layout.
        main.getSupportActionBar().getCustomView().findViewById(which == 0 ? R.id.btn_msg : R.id.btn_friend).performClick();
        Ui.settle(200);
        return main.findViewById(which == 0 ? R.id.msg_list : R.id.friend_list);
    }

    /** Opens the application list from the messages tab's 新朋友申请 row. */
    static ApplyActivity applications(MainActivity main) {
        ListView chats = tab(main, 0);
        Ui.waitFor(() -> Ui.texts(main).contains("新朋友申请"));
        tap(chats, 0);
        return Ui.next(ApplyActivity.class);
    }

    /** Taps row position of a list. */
    static void tap(AdapterView<?> list, int position) {
        // Builds the row fresh (no convertView), so the position must exist in the adapter.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        Ui.settle(200);
    }

    /** The content of the popup window last shown. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Class<?> type, String name, Object of) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(of);
    }
}
