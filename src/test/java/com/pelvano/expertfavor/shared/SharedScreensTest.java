/*
 * Drives the app's shared screens under Robolectric, starting each one the way its caller starts
 * it, and checks what it shows or launches. Web screens are checked by taking the URL their
 * WebView last loaded and fetching it from the stub server to look for a known phrase. The photo
 * preview is reached through a resume row's image grid, and the video screen is driven by firing
 * the VideoView's prepared and error listeners by hand. The call center and gift screens run for a
 * logged-in user whose invitation code is read from the shared Store under its lock, and the share
 * popup is tapped through every one of its grid cells.
 */
package com.pelvano.expertfavor.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.VideoView;

import com.pelvano.expertfavor.AppRunner;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.Ui;
import com.pelvano.expertfavor.activity.CallCenterActivity;
import com.pelvano.expertfavor.activity.PhotoPreviewActivity;
import com.pelvano.expertfavor.activity.RegisterActivity;
import com.pelvano.expertfavor.activity.UserGiftActivity;
import com.pelvano.expertfavor.activity.VideoActivity;
import com.pelvano.expertfavor.activity.WebActivity;
import com.pelvano.expertfavor.activity.WebActivityWithJs;
import com.pelvano.expertfavor.adapter.JobResumeAdapter;
import com.pelvano.expertfavor.model.JobResume;
import com.pelvano.popwindow.SharePW;
import com.umeng.socialize.media.UMImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import stub.server.Store;
import stub.server.StubServer;

/** Web pages, photo preview, video, call center, user gift and share, each from the screen that opens it. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SharedScreensTest {
    /**
     * Three comma-separated image URLs on the stub server, to match resume.imageSize = 3 below;
     * the 2/3 and 3/3 counters checked in the preview test assume these three entries.
     */
    private static final String IMAGES = StubServer.BASE + "files/seed/ad_1.png," + StubServer.BASE + "files/seed/ad_2.png,"
            + StubServer.BASE + "files/seed/type_1.png";

    @Test
    public void eachCallersPageIsLoadedFromTheSite() throws Exception {
        // The protocol page is reached by tapping the link on RegisterActivity, so its URL comes
        // from that screen and not from an extra set here.
        RegisterActivity register = Ui.start(RegisterActivity.class, new Intent());
        register.findViewById(R.id.xieyi).performClick();
        // Ui.next picks up the activity the click started; assertPage then checks both where it
        // loaded from and what the page says.
        WebActivity protocol = Ui.next(WebActivity.class);
        assertTrue(Ui.texts(protocol).contains("专家帮忙注册协议"));
        assertPage(protocol, "注册即表示您同意");

        // as the me tab's 关于我们 sends it (PersonCenterFragment)
        WebActivityWithJs about = Ui.start(WebActivityWithJs.class, new Intent()
                .putExtra("webUrl", "http://www.service.example/mobile/about_us.html").putExtra("webTitle", "关于我们"));
        // WebActivityWithJs must have JavaScript switched on, so that is checked before the title
        // and the content.
        assertTrue(((WebView) about.findViewById(R.id.web_view)).getSettings().getJavaScriptEnabled());
        assertTrue(Ui.texts(about).contains("关于我们"));
        assertPage(about, "有问题，找专家");
        Ui.shot(about, "shared-web");

        // a link inside a chat message (PrivateChatAdapter) is passed as shopUrl + title
        WebActivity link = Ui.start(WebActivity.class, new Intent().putExtra("shopUrl", StubServer.BASE + "files/pages/ad_2.html")
                .putExtra("title", "网页"));
        assertTrue(Ui.texts(link).contains("网页"));
        assertPage(link, "成为专家");
    }

    /**
     * Reads the last URL the WebView loaded from its shadow and requires it to be under the stub
     * server's files path, with the URL as the failure message. It then downloads that URL and
     * looks for the phrase in the UTF-8 body, so a screen passes only if it points at served
     * content that holds the phrase.
     */
    private static void assertPage(Activity web, String text) throws Exception {
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StubServer.BASE + "files/"));
        // try-with-resources closes the stream even when the assertion inside fails.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text));
        }
    }

    @Test
    public void previewOpensAtTheTappedImageOfAResumeRow() throws Exception {
        // CallCenterActivity is used here only as the Context that the adapter and its inflated
        // views need.
        CallCenterActivity host = Ui.start(CallCenterActivity.class, new Intent());
        JobResume resume = new JobResume();
        resume.text = "执业证书";
        resume.images = IMAGES;
        resume.imageSize = 3;
        JobResumeAdapter adapter = new JobResumeAdapter(host, 0);
        adapter.setListData(Collections.singletonList(resume));
        // A null convertView makes the adapter inflate a new row, and the FrameLayout parent lets
        // it inflate with layout params.
        GridView grid = adapter.getView(0, null, new FrameLayout(host)).findViewById(R.id.gv_resume);
        // The second image (position 1) is tapped, so the preview should open at item 1 and show
        // 2/3: the zero-based item plus one, over the three images.
        grid.performItemClick(null, 1, 1);

        PhotoPreviewActivity preview = Ui.next(PhotoPreviewActivity.class);
        ViewPager pager = preview.findViewById(R.id.vp_photo);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Ui.texts(preview).contains("2/3"));
        // Paging to item 2 and settling gives the page-change handling time to update the counter
        // to 3/3.
        pager.setCurrentItem(2);
        Ui.settle(1500);
        assertTrue(Ui.texts(preview).contains("3/3"));
        Ui.shot(preview, "shared-photo-preview");
    }

    @Test
    public void videoPlaysTheFileOfAChatRow() throws Exception {
        // A real file on disk, so the videoPath extra names a path that exists.
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // the chat row's play button (PrivateChatAdapter.showLocalVideo) passes the recorded or downloaded file
        VideoActivity video = Ui.start(VideoActivity.class, new Intent().putExtra("videoPath", clip.getPath()));
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.video));
        assertEquals(clip.getPath(), player.getVideoPath());
        // The progress dialog stays up while the video prepares. Shadows never prepare media, so
        // onPrepared is fired by hand, and it should start playback and dismiss the dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Ui.shot(video, "shared-video");
    }

    @Test
    public void videoThatFailsToLoadClosesItsProgress() throws Exception {
        File clip = File.createTempFile("clip", ".avi");
        VideoActivity video = Ui.start(VideoActivity.class, new Intent().putExtra("videoPath", clip.getPath()));
        // The error listener is fired directly. The screen must toast its unsupported-format text
        // and close the progress dialog, or the dialog would be left showing.
        shadowOf((VideoView) video.findViewById(R.id.video)).getOnErrorListener().onError(null, 1, 0);
        assertEquals("格式不支持！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void callCenterDialsAndUserGiftShowsMyInvitationCode() throws Exception {
        // newUser returns the new user's phone, and login makes that user current, so the gift
        // screen loads this user's code.
        String phone = Ui.newUser();
        Ui.login(phone);
        CallCenterActivity call = Ui.start(CallCenterActivity.class, new Intent());
        Ui.shot(call, "shared-call-center");
        call.findViewById(R.id.tv_phone).performClick();
        // The dial intent is read from the application shadow's queue of started activities.
        // ACTION_DIAL only opens the dialler with the number and does not place a call.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        UserGiftActivity gift = Ui.start(UserGiftActivity.class, new Intent());
        String code;
        // The stub server's store is shared with its request threads, so it is read under
        // Store.LOCK.
        synchronized (Store.LOCK) {
            code = Store.userByPhone(phone).invitationCode;
        }
        // The code arrives through a network request, so the test polls until it shows instead of
        // checking once.
        Ui.waitFor(() -> Ui.texts(gift).contains(code));
        assertTrue(Ui.texts(gift).contains("已邀请0次"));
        Ui.shot(gift, "shared-user-gift");
    }

    @Test
    public void eachPlatformGoesThroughTheShareServiceAndCopyLinkFillsTheClipboard() throws Exception {
        CallCenterActivity host = Ui.start(CallCenterActivity.class, new Intent());
        String url = "http://www.expertfavor.example/professionPeopleDetail/7.html";
        // Seven grid cells in all. Judging by the expected toast for each index, cells 0 to 5 are
        // share platforms and cell 6 is copy link.
        for (int i = 0; i < 7; i++) {
            // as ExpertDetailActivity's 分享 does
            SharePW share = new SharePW(host, host.getWindow().getDecorView(), new UMImage(host, R.mipmap.ic_launcher),
                    "张律师", "婚姻家事咨询", url);
            ((GridView) share.getContentView().findViewById(com.yimilibrary.R.id.share_grid)).performItemClick(null, i, i);
            // Settling gives the popup time to dismiss and the toast time to post.
            Ui.settle(100);
            assertFalse(share.isShowing());
            // the share stand-in reaches no platform: it starts the share and reports it not done
            assertEquals(i < 6 ? "分享失败 ." : "复制成功.", ShadowToast.getTextOfLatestToast());
        }
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // The loop ends on copy link, so the clipboard's first item must hold the share URL
        // unchanged.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
