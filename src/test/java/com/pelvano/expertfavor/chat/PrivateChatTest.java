/*
 * Tests the one-to-one chat screen against the stub server, with a `Peer` as the friend on the
 * other side. Most tests start from the same state: two members are befriended, the user's own
 * Smack session is dropped, the app is logged in, and `open` enters the chat from the friend list,
 * storing the screen in `chat`. Sends are checked by awaiting the stanza XML the friend receives,
 * receipts by the text on screen, and the history by the friend's backend call. `Device` shadows
 * `MediaRecorder` so that prepare can fail once and start and stop throw outside their states.
 * Only the recorder test runs with this shadow.
 */
package com.pelvano.expertfavor.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvano.expertfavor.AppRunner;
import com.pelvano.expertfavor.MainActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.Ui;
import com.pelvano.expertfavor.activity.BaiduMapActivity;
import com.pelvano.expertfavor.activity.PhotoPreviewActivity;
import com.pelvano.expertfavor.activity.PrivateChatActivity;
import com.pelvano.expertfavor.activity.VideoActivity;
import com.pelvano.expertfavor.adapter.PrivateChatAdapter;
import com.pelvano.expertfavor.xmpp.XmppConnection;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stub.server.Store;

/** One-to-one chat with a friend (the other side a Smack client): every kind of message, the history, the row actions. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrivateChatTest {
    /**
     * Set by `open`, or directly in the test that sends during loading; `function`, `recorded` and
     * the assertions all read the screen through it.
     */
    private PrivateChatActivity chat;

    /**
     * Both before and after: the connection is a singleton, so each test starts and ends without
     * one.
     */
    @Before
    @After
    public void noChat() {
        XmppConnection.getInstance().closeConnection();
    }

    @Test
    public void sendEveryKindReceiveAndKeepHistory() throws Exception {
        // Granted before any video is recorded below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Any media the player opens reports 2000 ms, so the voice row can be played later in this
        // test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Peer me = new Peer("张三");
        Peer friend = new Peer("王五");
        Peer.befriend(me, friend);
        me.xmpp.disconnect();
        Ui.login(me.phone);
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        open(main);

        ((EditText) chat.findViewById(R.id.chat_edit)).setText("你好");
        // The text plus the emoji at grid position 1 goes out as 你好{f:2}, which the friend must
        // receive as one body.
        chat.findViewById(R.id.chat_expression).performClick();
        Ui.later(100);
        Peer.tap((GridView) chat.findViewById(R.id.expression_grid), 1);
        chat.findViewById(R.id.chat_send).performClick();
        friend.await(x -> x.contains(">你好{f:2}<"));

        // Position 0 of the function grid picks a picture. The app starts an activity for a
        // result, and the test answers with a 64×64 PNG it wrote. The friend must then get msgType
        // 2 with a link under /files/up/, so the picture was uploaded.
        function(0);
        File photo = new File(chat.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        friend.await(x -> x.contains("msgType\">2<") && x.contains("/files/up/"));

        chat.findViewById(R.id.audio_btn).performClick();
        View speak = chat.findViewById(R.id.btn_speak);
        // Press, let the recorder's file appear and about 2.3 s pass, then release: the friend
        // gets msgType 3 whose resTime is 1, 2 or 3 seconds.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        recorded("audioPath");
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        friend.await(x -> x.contains("msgType\">3<") && x.matches("(?s).*resTime\">[123]<.*"));

        // Position 2 is video: create starts recording, and after the same 2.3 s send must give
        // msgType 4 with a 1–3 s resTime.
        function(2);
        chat.findViewById(R.id.video_create).performClick();
        recorded("videoPath");
        chat.findViewById(R.id.video_send).performClick();
        friend.await(x -> x.contains("msgType\">4<") && x.matches("(?s).*resTime\">[123]<.*"));

        // Position 3 opens the map. Its confirm button sets a result, and the test hands that
        // result back to the chat itself. The friend must then get msgType 5 containing the chosen
        // address.
        function(3);
        BaiduMapActivity map = Ui.next(BaiduMapActivity.class);
        Ui.settle(500);
        map.findViewById(R.id.tv_right).performClick();
        shadowOf(chat).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        String place = shadowOf(map).getResultIntent().getStringExtra("address");
        friend.await(x -> x.contains("msgType\">5<") && x.contains(place));

        friend.say(me.id, "1", "收到，谢谢", "");
        Ui.waitFor(() -> Ui.texts(chat).contains("收到，谢谢"));
        System.out.println(Ui.texts(chat) + "-> " + Ui.shot(chat, "chat-private"));
        // The friend's page 1 of history with `me` must hold all five kinds sent above.
        String history = friend.post("Contact_historyMsgList", "otherUserId=" + me.id + "&pageNo=1");
        for (String kind : new String[]{"\"msgType\":1", "\"msgType\":2", "\"msgType\":3", "\"msgType\":4", "\"msgType\":5"}) {
            assertTrue(kind, history.contains(kind));
        }

        // back, 20 more come in; reopened, the newest 20 show and the older page in from the top
        chat.findViewById(R.id.left_imbt).performClick();
        // Twenty chats arrive while the chat is closed, and the reopened list shows the newest 20.
        // Scrolling to the top and going idle loads the six older rows: the five sent kinds and
        // the friend's reply. 20 + 6 = 26.
        for (int i = 1; i <= 20; i++) {
            friend.say(me.id, "1", "第" + i + "条", "");
        }
        Peer.tab(main, 0);
        Ui.waitFor(() -> Ui.texts(main).contains("第20条"));
        open(main);
        PrivateChatAdapter rows = (PrivateChatAdapter) chat.<ListView>findViewById(R.id.chat_msg_list).getAdapter();
        Ui.waitFor(() -> rows.getCount() == 20);
        ListView list = chat.findViewById(R.id.chat_msg_list);
        // The list's scroll listener is private to `AbsListView`, so it is read by reflection and
        // called by hand with the first row visible.
        AbsListView.OnScrollListener scroll = Peer.field(AbsListView.class, "mOnScrollListener", list);
        scroll.onScroll(list, 0, 5, rows.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Ui.waitFor(() -> rows.getCount() == 26);

        // The text row's long press opens a popup. Copy must put 你好{f:2} on the clipboard; a
        // second long press and delete drop the count from 26 to 25.
        int text = index(rows, 1);
        list.getOnItemLongClickListener().onItemLongClick(list, rows.getView(text, null, list), text, text);
        Peer.popup().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好{f:2}", clip.getText().toString());
        list.getOnItemLongClickListener().onItemLongClick(list, rows.getView(text, null, list), text, text);
        Peer.popup().findViewById(R.id.btn_delete).performClick();
        assertEquals(25, rows.getCount());

        // Tapping the picture must preview the uploaded link, tapping the voice row must start its
        // animation, and the video row's play button must appear and open `VideoActivity`.
        rows.getView(index(rows, 2), null, list).findViewById(R.id.msg_image).performClick();
        assertTrue(Ui.next(PhotoPreviewActivity.class).getIntent().getStringExtra("images").contains("/files/up/"));
        ImageView speech = rows.getView(index(rows, 3), null, list).findViewById(R.id.msg_speech);
        ((View) speech.getParent()).performClick();
        Ui.waitFor(() -> speech.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) speech.getDrawable()).isRunning());
        View video = rows.getView(index(rows, 4), null, list);
        Ui.waitFor(() -> video.findViewById(R.id.video_play_btn).getVisibility() == View.VISIBLE);
        video.findViewById(R.id.video_play_btn).performClick();
        Ui.next(VideoActivity.class);
    }

    @Test
    public void receivedLocationUnknownKindAndLongEmojiTagAreDrawn() throws Exception {
        Peer me = new Peer("张三");
        Peer friend = new Peer("王五");
        Peer.befriend(me, friend);
        me.xmpp.disconnect();
        Ui.login(me.phone);
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        Ui.waitFor(() -> XmppConnection.getInstance().connection.isAuthenticated());
        // A location sent as JSON, a msgType 6 chat and an emoji tag whose number is far past the
        // grid; all three must be drawn without breaking the chat.
        friend.say(me.id, "5", "{\"latitude\":39.9,\"longitude\":116.4,\"locationAddress\":\"北京市东城区\"}", "");
        friend.say(me.id, "6", "新版本才有的消息", "");
        friend.say(me.id, "1", "表情{f:99999999999}", "");
        Peer.tab(main, 0);
        Ui.waitFor(() -> Ui.texts(main).contains("表情{f:99999999999}"));
        open(main);
        // The location row shows its address, and the oversized tag stays as plain text.
        Ui.waitFor(() -> Ui.texts(chat).contains("表情{f:99999999999}") && Ui.texts(chat).contains("北京市东城区"));
        PrivateChatAdapter rows = (PrivateChatAdapter) chat.<ListView>findViewById(R.id.chat_msg_list).getAdapter();
        // Fails unless a row of msgType 6 was added.
        index(rows, 6);
        System.out.println(Ui.texts(chat) + "-> " + Ui.shot(chat, "chat-received-kinds"));
    }

    @Test
    public void sendAndBackWhileTheHistoryIsLoading() throws Exception {
        Peer friend = loggedInWithFriend();
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        Ui.waitFor(() -> XmppConnection.getInstance().connection.isAuthenticated());
        ListView friends = Peer.tab(main, 1);
        Ui.waitFor(() -> Ui.texts(main).contains("王五"));
        synchronized (Store.LOCK) { // the history's replies wait until the user is done
            friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
            chat = Ui.next(PrivateChatActivity.class);
            ((EditText) chat.findViewById(R.id.chat_edit)).setText("在吗");
            chat.findViewById(R.id.chat_send).performClick();
            Ui.later(100);
            chat.findViewById(R.id.left_imbt).performClick();
        }
        // The back press must finish the screen even though the history never answered while it
        // was open. The message typed before it must still reach the friend once the lock is let
        // go.
        assertTrue(chat.isFinishing());
        friend.await(x -> x.contains(">在吗<"));
    }

    @Test
    @Config(shadows = Device.class)
    public void recordersStopWithTheUserAndSendNothingOnTheirOwn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        loggedInWithFriend();
        open(Ui.start(MainActivity.class, new Intent()));
        chat.findViewById(R.id.audio_btn).performClick();
        View speak = chat.findViewById(R.id.btn_speak);
        // The first prepare throws. Down, up, down then means a failed press, a release with
        // nothing recording, and a press that records.
        Device.micBusy = true;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN}) {
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0)); // the first press finds the microphone busy
        }
        // Cancel must leave the voice recorder released, not still holding the microphone.
        MediaRecorder voice = Peer.field(PrivateChatActivity.class, "mediaRecorder", chat);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(voice).getState());

        function(2);
        View create = chat.findViewById(R.id.video_create);
        create.performClick();
        Ui.settle(1200);
        create.performClick(); // stopped before the 10 s cap, then recorded again
        create.performClick();
        // The third tap starts a new recording, so the video recorder must be recording before
        // cancel.
        MediaRecorder video = Peer.field(PrivateChatActivity.class, "mMediaRecorder", chat);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(video).getState());
        chat.findViewById(R.id.video_cancle).performClick();
        // 11 s pass after cancel in all, beyond the 10 s cap of both recordings (started at about
        // 0 s and 1.2 s). No cap toast may appear for a stopped or cancelled recording.
        for (int half = 0; half < 2; half++) {
            Ui.settle(5500); // past the cap of both recordings
        }
        assertFalse(ShadowToast.showedToast("最长时间为10秒"));
    }

    /** The device's recorder: prepare fails while the microphone is busy; start and stop only in their states. */
    @Implements(MediaRecorder.class)
    public static class Device extends ShadowMediaRecorder {
        /**
         * Static and cleared by the `prepare` that reads it, so one setting fails exactly one
         * prepare.
         */
        static boolean micBusy;

        @Implementation
        @Override
        protected void prepare() {
            if (micBusy) {
                micBusy = false;
                throw new RuntimeException("prepare failed");
            }
            super.prepare();
        }

        @Implementation
        @Override
        protected void start() {
            // A start without a successful prepare, or a second start, throws as a device recorder
            // would, so the test exposes calls made out of order.
            if (getState() != STATE_PREPARED) {
                throw new IllegalStateException();
            }
            super.start();
        }

        @Implementation
        @Override
        protected void stop() {
            // Stop is allowed only while recording, so stopping twice or after a failed start
            // throws.
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException();
            }
            super.stop();
        }
    }

    @Test
    public void largePictureTheDecoderCannotReadIsSentAsItIs() throws Exception {
        Peer friend = loggedInWithFriend();
        open(Ui.start(MainActivity.class, new Intent()));
        function(0);
        // 400 KB of bytes the bitmap decoder cannot read. The uploaded file, fetched from the sent
        // `resLink`, must equal them byte for byte.
        File photo = Ui.junk(400 * 1024);
        byte[] bytes = Files.readAllBytes(photo.toPath());
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Packet sent = friend.await(x -> x.contains("msgType\">2<") && x.contains("/files/up/"));
        try (InputStream in = new URL(((Message) sent).getBody("resLink")).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    /** The user (张三) logged in with his friend 王五, whom the test returns. */
    private static Peer loggedInWithFriend() throws Exception {
        // `me` is dropped from Smack after befriending, so the app becomes his only chat client.
        Peer me = new Peer("张三");
        Peer friend = new Peer("王五");
        Peer.befriend(me, friend);
        me.xmpp.disconnect();
        Ui.login(me.phone);
        return friend;
    }

    /**
     * Enters the chat with the first row of the friend list (the only friend) and leaves 1 s for
     * the history to load.
     */
    private void open(MainActivity main) {
        ListView friends = Peer.tab(main, 1);
        Ui.waitFor(() -> Ui.texts(main).contains("王五"));
        Peer.tap(friends, 0);
        chat = Ui.next(PrivateChatActivity.class);
        Ui.settle(1000);
    }

    /**
     * Opens the more-panel and taps a grid position; the tests use 0 for picture, 2 for video and
     * 3 for location.
     */
    private void function(int position) {
        chat.findViewById(R.id.chat_more).performClick();
        Peer.tap((GridView) chat.findViewById(R.id.chat_function_grid), position);
    }

    /** The recorder (a device) writes its file while about 2 s pass. */
    private void recorded(String pathField) throws Exception {
        // Writes three bytes to the path the activity picked for its recording, then lets 2.3 s
        // pass, so the durations sent come out between 1 and 3 s.
        Files.write(new File((String) Peer.field(PrivateChatActivity.class, pathField, chat)).toPath(), new byte[]{1, 2, 3});
        Ui.settle(2300);
    }

    /**
     * Returns the first row of the given type and throws an `AssertionError` when there is none,
     * so a call on its own asserts that such a row exists.
     */
    private static int index(PrivateChatAdapter rows, int msgType) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i).msgType == msgType) {
                return i;
            }
        }
        throw new AssertionError("no row of type " + msgType);
    }
}
