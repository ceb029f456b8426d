package com.pelvano.expertfavor.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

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
        Files.copy(new URL(StubServer.BASE + "files/seed/type_1.png").openStream(), photo.toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        FeedbackListActivity list = Ui.start(FeedbackListActivity.class, new Intent());
        ListView rows = list.findViewById(R.id.lv_feedback);
        send(list, "首页加载太慢");
        Ui.waitFor(() -> rows.getChildCount() == 1);
        assertTrue(Ui.texts(list).contains("首页加载太慢"));
        assertEquals(1, ((GridView) rows.getChildAt(0).findViewById(R.id.gv_images)).getAdapter().getCount());

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        FeedbackContentActivity detail = Ui.next(FeedbackContentActivity.class);
        assertEquals(View.GONE, detail.findViewById(R.id.answer_linear).getVisibility());

        // the service answers; pulling the list down fetches the reply, and the detail shows it
        FeedbackApi.reply(((FeedBack) rows.getAdapter().getItem(0)).id, "已收到，下个版本优化");
        list.onHeaderRefresh(null);
        Ui.waitFor(() -> rows.getCount() == 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        detail = Ui.next(FeedbackContentActivity.class);
        Ui.settle(1500);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.answer_linear).getVisibility());
        assertTrue(Ui.texts(detail).contains("已收到，下个版本优化"));
        Ui.shot(detail, "shared-feedback-detail");

        // newer text-only feedback: scrolled down and back up, each row shows only its own images
        for (int i = 0; i < 6; i++) {
            Ui.call(h -> CollectionHelper.getInstance().getFeedBackDao().addFeedBack("", "意见", "", h));
        }
        list.onHeaderRefresh(null);
        Ui.waitFor(() -> rows.getCount() == 7);
        rows.scrollListBy(3000);
        Ui.later(100);
        rows.scrollListBy(-3000);
        Ui.later(100);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ListAdapter images = ((GridView) rows.getChildAt(i).findViewById(R.id.gv_images)).getAdapter();
            assertEquals((int) ((FeedBack) rows.getAdapter().getItem(i)).imageSize, images == null ? 0 : images.getCount());
        }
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
        shadowOf(form).callOnActivityResult(66, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        form.findViewById(R.id.btn_submit).performClick();
        Ui.waitFor(form::isFinishing);
        shadowOf(list).callOnActivityResult(1, shadowOf(form).getResultCode(), null);
    }

    @Test
    public void reportStoresTheHighlightedTypeAndTheText() throws Exception {
        long reported = Store.userByPhone(Ui.newUser()).id;
        Ui.login(Ui.newUser());
        // as ExpertDetailActivity's 举报 button sends it
        Intent intent = new Intent().putExtra("comUserId", reported);

        ReportActivity report = Ui.start(ReportActivity.class, intent);
        ListView types = report.findViewById(R.id.report_list);
        Ui.waitFor(() -> types.getChildCount() == 5);
        types.performItemClick(types.getChildAt(2), 2, 2);
        ((EditText) report.findViewById(R.id.report_content)).setText("冒充律师收取费用");
        Ui.settle(200);
        Ui.shot(report, "shared-report");
        assertEquals("欺诈骗钱", chosen(types).typeName);
        report.findViewById(R.id.report_submit).performClick();
        Ui.waitFor(report::isFinishing);
        JSONObject stored = lastReport();
        assertEquals(chosen(types).id, stored.getLong("typeId"));
        assertEquals(reported, stored.getLong("comUserId"));
        assertEquals("冒充律师收取费用", stored.getString("content"));

        // leaving the screen and coming back reloads the types: the type sent is still the highlighted one
        ActivityController<ReportActivity> again = Robolectric.buildActivity(ReportActivity.class, intent).setup();
        ListView types2 = again.get().findViewById(R.id.report_list);
        Ui.waitFor(() -> types2.getChildCount() == 5);
        types2.performItemClick(types2.getChildAt(3), 3, 3);
        again.pause().resume();
        Ui.settle(1000);
        ((EditText) again.get().findViewById(R.id.report_content)).setText("辱骂");
        again.get().findViewById(R.id.report_submit).performClick();
        Ui.waitFor(again.get()::isFinishing);
        assertEquals(chosen(types2).id, lastReport().getLong("typeId"));
    }

    /** The type whose row is highlighted. */
    private static Report chosen(ListView types) {
        for (int i = 0; i < types.getChildCount(); i++) {
            if (types.getChildAt(i).findViewById(R.id.report_select).isSelected()) {
                return (Report) types.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /** The last report the stand-in stored (read as text: the server's classes live outside the sandbox). */
    private static JSONObject lastReport() throws Exception {
        synchronized (Store.LOCK) {
            Object last = null;
            for (Object r : Store.table("report").values()) {
                last = r;
            }
            return new JSONObject(String.valueOf(last));
        }
    }
}
