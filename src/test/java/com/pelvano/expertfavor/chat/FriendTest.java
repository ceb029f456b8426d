/*
 * Tests friend requests between the logged-in user and other accounts that Peer objects act for.
 * The tests call a Peer's post, apply and await methods and read its got list of packets. Each
 * test logs in a fresh user, starts MainActivity and waits for the XMPP connection to authenticate
 * before peers apply. It then works ApplyActivity and checks the peers' packets, the server's
 * lists and the application row kept in HistoryDb. The shared XmppConnection is closed before and
 * after every test.
 */
package com.pelvano.expertfavor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvano.expertfavor.AppRunner;
import com.pelvano.expertfavor.MainActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.Ui;
import com.pelvano.expertfavor.activity.ApplyActivity;
import com.pelvano.expertfavor.activity.ExpertDetailActivity;
import com.pelvano.expertfavor.adapter.SwipeApplyAdapter;
import com.pelvano.expertfavor.dao.AdvisoryOrderDao;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.db.HistoryDb;
import com.pelvano.expertfavor.model.HistoryMsg;
import com.pelvano.expertfavor.response.AdvisoryOrderResponse;
import com.pelvano.expertfavor.response.TranOrderResponse;
import com.pelvano.expertfavor.xmpp.XmppConnection;

import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import java.util.Arrays;
import java.util.List;

import stub.server.Store;

/** Friend requests: sent from an expert's page after a consult, answered in the application list. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendTest {
    @Before
    @After
    public void noChat() {
        // Run both before and after each test, so every test starts without a connection and
        // leaves none open.
        XmppConnection.getInstance().closeConnection();
    }

    @Test
    public void requestFromExpertPageAndAnswerInApplyList() throws Exception {
        Peer expert = new Peer("李专家");
        Peer asker = new Peer("赵六");
        String phone = Ui.newUser();
        Ui.login(phone);
        long me = Peer.user(phone).id;
        // Makes the user a paying customer of the expert before the expert's page is opened.
        consulted(phone, expert);
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        // Peers' packets only reach the app once its connection is authenticated.
        Ui.waitFor(() -> XmppConnection.getInstance().connection.isAuthenticated());

        ExpertDetailActivity detail = Ui.start(ExpertDetailActivity.class, new Intent().putExtra("professionId", expert.id));
        Ui.waitFor(() -> Ui.texts(detail).contains("李专家"));
        detail.findViewById(R.id.btn_friend).performClick();
        Ui.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View pw = Peer.popup();
        ((EditText) pw.findViewById(R.id.adk_mark_edit)).setText("我咨询过您");
        pw.findViewById(R.id.sure).performClick();
        // The request reaches the expert as a subscribe presence carrying applyMethod rosterApply.
        Packet request = expert.await(x -> x.contains("type=\"subscribe\""));
        assertEquals("rosterApply", request.getProperty("applyMethod"));
        // The note typed in the popup must appear in the expert's application list on the server.
        assertTrue(expert.post("Contact_rosterApplayList", "pageNo=1").contains("我咨询过您"));
        // Once the expert agrees, the friends tab opened next must list 李专家.
        expert.apply(me, ApplyExt.ApplyStatus.agree, "");
        detail.finish();
        Peer.tab(main, 1);
        Ui.waitFor(() -> Ui.texts(main).contains("李专家"));

        asker.apply(me, ApplyExt.ApplyStatus.apply, "我是赵六");
        ApplyActivity apply = Peer.applications(main);
        Ui.waitFor(() -> Ui.texts(apply).contains("我是赵六"));
        apply.findViewById(R.id.apply_yes).performClick();
        // Accepting must send the asker a roster item for the user with subscription both.
        asker.await(x -> x.contains(me + "@localhost\" subscription=\"both\""));
        assertTrue(asker.post("Contact_friendList", "pageNo=1").contains("\"userId\":" + me));
        apply.finish();
        Peer.tab(main, 1);
        Ui.waitFor(() -> Ui.texts(main).contains("赵六") && Ui.texts(main).contains("李专家"));
        // Prints the tab's texts together with the screenshot's path.
        System.out.println(Ui.texts(main) + "-> " + Ui.shot(main, "chat-friends"));
    }

    @Test
    public void refusedRequestMakesNoFriends() throws Exception {
        Peer stranger = new Peer("孙八");
        String phone = Ui.newUser();
        Ui.login(phone);
        long me = Peer.user(phone).id;
        // Before any request, the stranger reports that it cannot add the user.
        assertTrue(stranger.post("Contact_checkCanAddRoster", "otherUserId=" + me).contains("\"canAddRoster\":0"));
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        Ui.waitFor(() -> XmppConnection.getInstance().connection.isAuthenticated());
        stranger.apply(me, ApplyExt.ApplyStatus.apply, "我是孙八");
        ApplyActivity apply = Peer.applications(main);
        Ui.waitFor(() -> Ui.texts(apply).contains("我是孙八"));
        apply.findViewById(R.id.ll_menu).performClick();
        // Polls page 1 of the application list through the app's DAO until the reply's what
        // becomes -1; the background test waits for 1 while one application is pending.
        Ui.waitFor(() -> Ui.call(h -> CollectionHelper.getInstance().getContactDao().rosterApplayList(1, h)).what == -1);
        assertFalse(stranger.post("Contact_friendList", "pageNo=1").contains("\"userId\":" + me));
        // No packet the stranger received may grant a two-way subscription.
        assertTrue(stranger.got.stream().noneMatch(p -> p.toXML().contains("subscription=\"both\"")));
        assertFalse(Ui.texts(apply).contains("我是孙八"));
    }

    @Test
    public void severalApplicationsAnsweredInTurn() throws Exception {
        String phone = Ui.newUser();
        Ui.login(phone);
        long me = Peer.user(phone).id;
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        Ui.waitFor(() -> XmppConnection.getInstance().connection.isAuthenticated());
        Peer[] applicants = {new Peer("甲"), new Peer("乙"), new Peer("丙")};
        applicants[0].apply(me, ApplyExt.ApplyStatus.apply, "我是甲");
        applicants[1].apply(me, ApplyExt.ApplyStatus.apply, "我是乙");
        ApplyActivity apply = Peer.applications(main);
        // pending reads the 新朋友申请 row's count, two after two applications.
        assertEquals(2, pending());
        Ui.waitFor(() -> Ui.texts(apply).contains("我是乙"));
        applicants[2].apply(me, ApplyExt.ApplyStatus.apply, "我是丙");
        Ui.waitFor(() -> Ui.texts(apply).contains("我是丙"));
        assertEquals(3, pending());
        // Each note starts with 我是, so three notes split the text into four parts, giving 3.
        assertEquals(3, Ui.texts(apply).split("我是").length - 1);
        System.out.println(Ui.texts(apply) + "-> " + Ui.shot(apply, "chat-applications"));

        // findViewById returns the first row's button, so the applications are answered top first.
        apply.findViewById(R.id.apply_yes).performClick();
        Ui.waitFor(() -> agreed(applicants, me) == 1);
        assertEquals(2, pending());
        apply.findViewById(R.id.ll_menu).performClick();
        // A refusal lowers the count at once, without waiting for any packet.
        assertEquals(1, pending());
        apply.findViewById(R.id.apply_yes).performClick();
        Ui.waitFor(() -> agreed(applicants, me) == 2);
        // After the last application is accepted, the row is gone.
        assertEquals(-1, pending());
        new Peer("丁").apply(me, ApplyExt.ApplyStatus.apply, "我是丁");
        Ui.waitFor(() -> Ui.texts(apply).contains("我是丁"));
        // A new application brings the row back with a count of 1.
        assertEquals(1, pending());
    }

    @Test
    public void refuseOnARecycledRowRefusesTheApplicationItShows() throws Exception {
        String phone = Ui.newUser();
        Ui.login(phone);
        long me = Peer.user(phone).id;
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        Ui.waitFor(() -> XmppConnection.getInstance().connection.isAuthenticated());
        new Peer("戊").apply(me, ApplyExt.ApplyStatus.apply, "我是戊");
        new Peer("己").apply(me, ApplyExt.ApplyStatus.apply, "我是己");
        ApplyActivity apply = Peer.applications(main);
        ListView list = apply.findViewById(R.id.apply_friend_list);
        SwipeApplyAdapter rows = (SwipeApplyAdapter) list.getAdapter();
        Ui.waitFor(() -> rows.getCount() == 2);
        // userId of the second application, which the recycled row will show.
        long shown = rows.getItem(1).userId;
        View row = rows.getView(0, null, list);
        rows.getView(1, row, list); // scrolled: the row now shows the second application
        // The refusal must act on the application the row shows now, so the one left must be the
        // other one.
        row.findViewById(R.id.ll_menu).performClick();
        assertEquals(1, rows.getCount());
        assertNotEquals(shown, rows.getItem(0).userId);
        apply.findViewById(R.id.ll_menu).performClick(); // the other one too: no application is left over
        assertEquals(0, rows.getCount());
    }

    @Test
    public void applicationsFoundWhileInTheBackgroundAreNotified() throws Exception {
        Peer stranger = new Peer("周九");
        String phone = Ui.newUser();
        Ui.login(phone);
        stranger.apply(Peer.user(phone).id, ApplyExt.ApplyStatus.apply, "我是周九");
        // Waits until the server lists the application, so that the app finds it only when it
        // starts.
        Ui.waitFor(() -> Ui.call(h -> CollectionHelper.getInstance().getContactDao().rosterApplayList(1, h)).what == 1);
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        // Marks the app's process as background, so that the new application must be announced by
        // a notification.
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(app));
        Ui.start(MainActivity.class, new Intent());
        Ui.waitFor(() -> pending() == 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The newest notification's ticker must announce the friend request.
        assertEquals("新朋友申请:发来一条新消息！", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
    }

    @Test
    public void everyApplyStatusAndMethodWrittenIsReadBack() {
        // Writes every status and method pair into XML and parses it back; the regexes take the
        // attribute values, which must be word characters.
        for (ApplyExt.ApplyStatus status : ApplyExt.ApplyStatus.values()) {
            for (ApplyExt.ApplyMethod method : ApplyExt.ApplyMethod.values()) {
                ApplyExt ext = new ApplyExt();
                ext.setApplyStatus(status);
                ext.setApplyMethod(method);
                String xml = ext.getChildElementXML();
                assertEquals(status, ApplyExt.fromApplyStatusString(xml.replaceAll(".*applyStatus=\"(\\w+)\".*", "$1")));
                assertEquals(method, ApplyExt.fromApplyMethodString(xml.replaceAll(".*applyMethod=\"(\\w+)\".*", "$1")));
            }
        }
    }

    /** How many of the applicants have been told they are now friends of me. */
    private static long agreed(Peer[] applicants, long me) {
        // Counts applicants that received a roster item giving them subscription both with the
        // user.
        return Arrays.stream(applicants).filter(p -> p.got.stream()
                .anyMatch(x -> x.toXML().contains(me + "@localhost\" subscription=\"both\""))).count();
    }

    /** The 新朋友申请 row's count once the messages tab's reloads are done; -1 without the row. */
    private static int pending() {
        // Lets the messages tab's reloads finish before HistoryDb is read.
        Ui.settle(500);
        HistoryMsg row = HistoryDb.getInstance(RuntimeEnvironment.getApplication()).getHistoryMsg("-100", "friend");
        return row == null ? -1 : row.noReadNum;
    }

    /** The logged-in user consults the expert and pays by wallet (the consult module's way). */
    static void consulted(String phone, Peer expert) throws Exception {
        // Sets the expert's price to 20, equal to the wallet filled below, so the wallet pays the
        // consult.
        expert.post("ProfessionPeople_modifyProfessionPeopleInfo", "beGood=a%23b&introduction=x&professionTypeId=1&price=20&unitName=次");
        synchronized (Store.LOCK) {
            Store.userByPhone(phone).wallet = 20;
        }
        AdvisoryOrderDao dao = CollectionHelper.getInstance().getAdvisoryOrderDao();
        // Submitting the order, creating its payment and paying by wallet run in turn, each using
        // the number the last call returned.
        String order = ((AdvisoryOrderResponse) Ui.call(h -> dao.submitOrder(expert.id, "问题", "", h)).obj).result.orderNumber;
        String tran = ((TranOrderResponse) Ui.call(h -> dao.payOrderForTran(order, h)).obj).result.tranOrderId;
        Ui.call(h -> CollectionHelper.getInstance().getTranDao().walletPayTran(tran, h));
    }
}
