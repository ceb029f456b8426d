/*
 * Runs the feedback and report screens under Robolectric, with native graphics at a fixed screen
 * size, by clicking real widgets and then reading back what the server's Store recorded. The
 * feedback tests cover sending with an image, the list, the reply on the detail screen, image
 * grids in recycled rows, the files sent for large picks, and resending after failures. The report
 * test checks that the type sent is the highlighted one, both when submit comes before the types
 * load and after a reload. form, pickImages and submit feed a picker result straight into
 * FeedBackActivity under request code 66. last reads the newest stored record as JSON.
 */
package com.pelvano.expertfavor.shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvano.expertfavor.AppRunner;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.Ui;
import com.pelvano.expertfavor.activity.FeedBackActivity;
import com.pelvano.expertfavor.activity.FeedbackContentActivity;
import com.pelvano.expertfavor.activity.FeedbackListActivity;
import com.pelvano.expertfavor.activity.ReportActivity;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.FeedBack;
import com.pelvano.expertfavor.model.Report;
import com.pelvano.view.ImageSelectorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import stub.server.FeedbackApi;
import stub.server.Store;
import stub.server.StubServer;

/** Feedback (send with an image, my list, detail with the reply) and reporting a user, through their screens. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedbackReportTest {

    @Test
    public void feedbackIsSentListedAndShowsTheReplyOnceThereIsOne() throws Exception {
        Ui.login(Ui.newUser());
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png");
        photo.getParentFile().mkdirs();
        // Copies an image served by the stub server into the public pictures folder, so the picker
        // has a real file to list.
        Files.copy(new URL(StubServer.BASE + "files/seed/type_1.png").openStream(), photo.toPath());
        // Granted up front, so tapping the image grid during send opens the picker without a
        // permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        FeedbackListActivity list = Ui.start(FeedbackListActivity.class, new Intent());
        ListView rows = list.findViewById(R.id.lv_feedback);
        send(list, "首页加载太慢");
        // Waits until the list has reloaded from the result that send hands back.
        Ui.waitFor(() -> rows.getChildCount() == 1);
        assertTrue(Ui.texts(list).contains("首页加载太慢"));
        // The row's grid shows exactly the one photo picked in send.
        assertEquals(1, ((GridView) rows.getChildAt(0).findViewById(R.id.gv_images)).getAdapter().getCount());

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        FeedbackContentActivity detail = Ui.next(FeedbackContentActivity.class);
        // There is no reply yet, so the answer section stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.answer_linear).getVisibility());

        // the service answers; pulling the list down fetches the reply, and the detail shows it
        FeedbackApi.reply(((FeedBack) rows.getAdapter().getItem(0)).id, "已收到，下个版本优化");
        // A null view stands for the pull-down gesture; the refresh fetches the reply just stored.
        list.onHeaderRefresh(null);
        Ui.waitFor(() -> rows.getCount() == 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        detail = Ui.next(FeedbackContentActivity.class);
        // Gives the detail screen time to fetch the feedback and show the answer section.
        Ui.settle(1500);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.answer_linear).getVisibility());
        assertTrue(Ui.texts(detail).contains("已收到，下个版本优化"));
        Ui.shot(detail, "shared-feedback-detail");

        // newer text-only feedback: scrolled down and back up, each row shows only its own images
        for (int i = 0; i < 6; i++) {
            // Six more feedbacks with no images, so the list holds one row with an image and six
            // rows without.
            Ui.call(h -> CollectionHelper.getInstance().getFeedBackDao().addFeedBack("", "意见", "", h));
        }
        list.onHeaderRefresh(null);
        Ui.waitFor(() -> rows.getCount() == 7);
        // Scrolling far down and back makes the ListView reuse row views, which is where a grid
        // could keep the previous row's images.
        rows.scrollListBy(3000);
        Ui.later(100);
        rows.scrollListBy(-3000);
        Ui.later(100);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ListAdapter images = ((GridView) rows.getChildAt(i).findViewById(R.id.gv_images)).getAdapter();
            // A row without images may have no grid adapter at all; that case counts as zero
            // images.
            assertEquals((int) ((FeedBack) rows.getAdapter().getItem(i)).imageSize, images == null ? 0 : images.getCount());
        }
    }

    @Test
    public void feedbackPhotosAreSentAsCopiesAndTheFilesPickedStayAsTheyWere() throws Exception {
        Ui.login(Ui.newUser());
        File photo = Ui.photo(400);   // over 100 KB: a smaller copy is sent
        File notImage = Ui.junk(150000);   // over 100 KB but no image: sent as it is
        byte[] notImageBytes = Files.readAllBytes(notImage.toPath());
        byte[] photoBytes = Files.readAllBytes(photo.toPath());
        FeedBackActivity form = form("截图看不清", photo, notImage);
        Ui.later(100);
        Ui.shot(form, "shared-feedback-form");
        submit(form);
        Ui.waitFor(form::isFinishing);
        // Sending must leave both picked files byte for byte as they were.
        assertArrayEquals(photoBytes, Files.readAllBytes(photo.toPath()));
        assertArrayEquals(notImageBytes, Files.readAllBytes(notImage.toPath()));
        // The stored record keeps image URLs comma-separated in picked order, so the second is the
        // non-image file, uploaded unchanged.
        String[] images = last("feedback").getString("images").split(",");
        assertEquals(2, images.length);
        assertArrayEquals(notImageBytes, new URL(images[1]).openStream().readAllBytes());
    }

    @Test
    public void feedbackSentAgainAfterAFailureSendsTheImagesThenPicked() throws Exception {
        String phone = Ui.newUser();
        Ui.login(phone);
        FeedBackActivity form = form("   ", Ui.photo(40));   // only spaces: refused once the image is up
        submit(form);
        // Refusal shows as a toast, and the form stays open for another try.
        Ui.waitFor(() -> "请填写内容".equals(ShadowToast.getTextOfLatestToast()));
        File second = Ui.photo(41);
        // Replaces the first pick, so only one URL is expected below, holding the second photo's
        // bytes.
        pickImages(form, second);
        ((EditText) form.findViewById(R.id.et_content)).setText("图片选错了");
        submit(form);
        Ui.waitFor(form::isFinishing);
        assertArrayEquals(Files.readAllBytes(second.toPath()), new URL(last("feedback").getString("images")).openStream().readAllBytes());

        // the same account logs in on another phone: the upload fails and leaves the form usable
        Ui.call(h -> CollectionHelper.getInstance().getLoginDao().login(phone, Ui.PASSWORD, "android", "", "", "", 2, "", h));
        FeedBackActivity again = form("再发一次", second);
        submit(again);
        // Whatever dialog submit opened last must be closed after the failed upload.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static FeedBackActivity form(String text, File... photos) {
        FeedBackActivity form = Ui.start(FeedBackActivity.class, new Intent());
        ((EditText) form.findViewById(R.id.et_content)).setText(text);
        pickImages(form, photos);
        return form;
    }

    private static void pickImages(FeedBackActivity form, File... photos) {
        ArrayList<String> paths = new ArrayList<>();
        for (File photo : photos) {
            paths.add(photo.getPath());
        }
        // Request code 66 is the one send also uses when it hands back the real picker's result.
        shadowOf(form).callOnActivityResult(66, Activity.RESULT_OK, new Intent().putExtra("outputList", paths));
    }

    private static void submit(FeedBackActivity form) {
        form.findViewById(R.id.btn_submit).performClick();
        // Lets the click's work run before the caller checks the outcome.
        Ui.settle(300);
    }

    /** 反馈 on the list's title bar, the form with one picked photo, submit, and the result handed back. */
    private static void send(FeedbackListActivity list, String text) {
        list.findViewById(R.id.tv_right).performClick();
        FeedBackActivity form = Ui.next(FeedBackActivity.class);
        ((EditText) form.findViewById(R.id.et_content)).setText(text);
        ((GridView) form.findViewById(R.id.gv_images)).performItemClick(null, 0, 0);
        ImageSelectorActivity picker = Ui.next(ImageSelectorActivity.class);
        ((GridView) picker.findViewById(R.id.gv_image_selector)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.tv_image_selector_done).performClick();
        // The picker runs apart from the form, so its result is handed to the form by hand.
        shadowOf(form).callOnActivityResult(66, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        form.findViewById(R.id.btn_submit).performClick();
        Ui.waitFor(form::isFinishing);
        // The list gets request code 1 with the form's result code and no data, which makes it
        // reload.
        shadowOf(list).callOnActivityResult(1, shadowOf(form).getResultCode(), null);
    }

    @Test
    public void reportStoresTheHighlightedTypeAndTheText() throws Exception {
        // The reported user is only needed for its id; the reporter logs in as a second new user.
        long reported = Store.userByPhone(Ui.newUser()).id;
        Ui.login(Ui.newUser());
        // as ExpertDetailActivity's 举报 button sends it
        Intent intent = new Intent().putExtra("comUserId", reported);

        ReportActivity report;
        // While the test holds Store.LOCK the server cannot answer, so the types are still missing
        // when submit is tapped.
        synchronized (Store.LOCK) {   // a slow server: submit tapped before the types have come
            report = Ui.start(ReportActivity.class, intent);
            ((EditText) report.findViewById(R.id.report_content)).setText("冒充律师");
            report.findViewById(R.id.report_submit).performClick();
        }
        // Submitting with no type loaded must not close the screen.
        assertFalse(report.isFinishing());
        ListView types = report.findViewById(R.id.report_list);
        // Waits until all five report types are shown.
        Ui.waitFor(() -> types.getChildCount() == 5);
        // Tapping row 2 highlights it; chosen reads the highlight back, not the position.
        types.performItemClick(types.getChildAt(2), 2, 2);
        ((EditText) report.findViewById(R.id.report_content)).setText("冒充律师收取费用");
        Ui.settle(200);
        Ui.shot(report, "shared-report");
        assertEquals("欺诈骗钱", chosen(types).typeName);
        report.findViewById(R.id.report_submit).performClick();
        Ui.waitFor(report::isFinishing);
        JSONObject stored = last("report");
        // The typeId stored must be the id of the highlighted row's type.
        assertEquals(chosen(types).id, stored.getLong("typeId"));
        assertEquals(reported, stored.getLong("comUserId"));
        assertEquals("冒充律师收取费用", stored.getString("content"));

        // leaving the screen and coming back reloads the types: the type sent is still the highlighted one
        ActivityController<ReportActivity> again = Robolectric.buildActivity(ReportActivity.class, intent).setup();
        // A second instance run through the full lifecycle, so the types load again.
        ListView types2 = again.get().findViewById(R.id.report_list);
        Ui.waitFor(() -> types2.getChildCount() == 5);
        types2.performItemClick(types2.getChildAt(3), 3, 3);
        // Pausing and resuming reloads the types; the check below compares against whichever row
        // is highlighted afterwards, not row 3.
        again.pause().resume();
        Ui.settle(1000);
        ((EditText) again.get().findViewById(R.id.report_content)).setText("辱骂");
        again.get().findViewById(R.id.report_submit).performClick();
        Ui.waitFor(again.get()::isFinishing);
        assertEquals(chosen(types2).id, last("report").getLong("typeId"));
    }

    /** The type whose row is highlighted. */
    private static Report chosen(ListView types) {
        // Uses each visible child's index as the adapter position; returns null when no row is
        // highlighted.
        for (int i = 0; i < types.getChildCount(); i++) {
            if (types.getChildAt(i).findViewById(R.id.report_select).isSelected()) {
                return (Report) types.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /** The last record the stand-in stored in the table (read as text: the server's classes live outside the sandbox). */
    private static JSONObject last(String table) throws Exception {
        synchronized (Store.LOCK) {
            Object last = null;
            // Keeps the last value in the table's iteration order.
            for (Object r : Store.table(table).values()) {
                last = r;
            }
            // The record is parsed from its text form; an empty table gives "null", which
            // JSONObject rejects with an exception.
            return new JSONObject(String.valueOf(last));
        }
    }
}
