package com.pelvano.expertfavor.expert;

import static com.pelvano.expertfavor.expert.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.*;

import com.pelvano.expertfavor.*;
import com.pelvano.expertfavor.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.util.ArrayList;
import java.util.Collections;

import stub.server.Store;

/** Asking an expert, paying, the consult thread from both sides and the lists of my consults. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConsultJobsTest {
    @Test
    public void askWithImagePayByWalletThenThread() throws Exception {
        String expert = newExpert("咨询专家", 2, 30, 0, 0);
        String asker = Ui.newUser();
        wallet(asker, 100);
        Ui.login(asker);
        ExpertDetailActivity detail = Ui.start(ExpertDetailActivity.class, new Intent().putExtra("professionId", user(expert).id));
        see(detail, "咨询专家");
        click(detail, R.id.btn_consult);
        AskExpertActivity ask = Ui.next(AskExpertActivity.class);
        type(ask, R.id.et_question_content, "合同纠纷怎么办");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(ask.findViewById(R.id.gv_images), 0);
        File image = File.createTempFile("question", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(ask).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("outputList", new ArrayList<>(Collections.singletonList(image.getPath()))));
        click(ask, R.id.btn_ask);
        PayActivity pay = await(PayActivity.class);
        payByWallet(pay, "100.00");
        back(pay, ask, 0);
        ConsultListActivity thread = Ui.next(ConsultListActivity.class);
        see(thread, "合同纠纷怎么办");
        ListView rows = thread.findViewById(R.id.lv_consult_content);
        assertEquals(1, ((GridView) rows.getChildAt(0).findViewById(R.id.gv_images)).getCount());
        Ui.settle(1000);
        Ui.shot(thread, "consult-asked");
        assertEquals(70, user(asker).wallet, 0);
    }

    @Test
    public void expertAgreesAndRepliesAskerFinishesAndEvaluates() throws Exception {
        String expert = newExpert("回复专家", 5, 40, 0, 1);
        String asker = Ui.newUser();
        wallet(asker, 40);
        Ui.login(asker);
        pay(order(expert));

        Ui.login(expert);
        ExpertConsultActivity received = meTab(R.id.layout_expert, ExpertConsultActivity.class);
        see(received, "向您咨询");
        Ui.waitFor(() -> "1".equals(text(received, R.id.tv_quantity_no_take)));
        tap(received.findViewById(R.id.lv_consult), 0);
        ConsultListActivity thread = Ui.next(ConsultListActivity.class);
        see(thread, "同意");
        click(thread, R.id.btn_resolved);
        Ui.waitFor(() -> "咨询回复".equals(text(thread, R.id.btn_comment_back)));
        click(thread, R.id.btn_comment_back);
        SetInfoImageActivity reply = Ui.next(SetInfoImageActivity.class);
        type(reply, R.id.et_text, "建议先协商");
        back(reply, thread, R.id.tv_right);
        see(thread, "建议先协商");
        Ui.shot(thread, "consult-expert");

        Ui.login(asker);
        UserConsultListActivity mine = meTab(R.id.layout_user, UserConsultListActivity.class);
        see(mine, "解答中");
        tap(mine.findViewById(R.id.lv_consult), 0);
        ConsultListActivity asked = Ui.next(ConsultListActivity.class);
        see(asked, "已帮我解决");
        click(asked, R.id.btn_resolved);
        Ui.waitFor(() -> "评论".equals(text(asked, R.id.btn_comment_back)));
        assertEquals(40, user(expert).wallet, 0);
        click(asked, R.id.btn_comment_back);
        PublishCommentActivity comment = Ui.next(PublishCommentActivity.class);
        click(comment, R.id.layout_good);
        type(comment, R.id.et_comment_content, "很有帮助");
        back(comment, asked, R.id.btn_submit);
        assertEquals("咨询结束", text(asked, R.id.btn_comment_back));
        Ui.shot(asked, "consult-evaluated");
        assertTrue(table("advisoryOrder").contains("\"evaluateText\":\"很有帮助\""));
        Ui.login(expert);
        see(meTab(R.id.layout_expert, ExpertConsultActivity.class), "已评价");
    }

    @Test
    public void payUnpaidOrderFromMyConsults() throws Exception {
        String expert = newExpert("待付专家", 8, 25, 0, 1);
        String asker = Ui.newUser();
        wallet(asker, 25);
        Ui.login(asker);
        order(expert);
        UserConsultListActivity mine = meTab(R.id.layout_user, UserConsultListActivity.class);
        see(mine, "您向待付专家咨询");
        Ui.waitFor(() -> "1".equals(text(mine, R.id.tv_quantity_not_pay)));
        tap(mine.findViewById(R.id.lv_consult), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        payByWallet(await(PayActivity.class), "25.00");
        UserConsultListActivity again = meTab(R.id.layout_user, UserConsultListActivity.class);
        see(again, "待处理");
        Ui.shot(again, "consult-mine");
    }

    @Test
    public void expertConsultListPagesOnFooterPullAndEndsEachPull() throws Exception {
        String expert = newExpert("翻页专家", 4, 1, 0, 1);
        String asker = Ui.newUser();
        wallet(asker, 11);
        Ui.login(asker);
        for (int i = 0; i < 11; i++) {
            pay(order(expert));
        }
        Ui.login(expert);
        ExpertConsultActivity received = meTab(R.id.layout_expert, ExpertConsultActivity.class);
        ListView rows = received.findViewById(R.id.lv_consult);
        Ui.waitFor(() -> rows.getCount() == 10);
        pull(received, -1);
        Ui.waitFor(() -> rows.getCount() == 11 && !Ui.texts(received).contains("加载中"));
        synchronized (Store.LOCK) { // the first page is still on its way while the list is laid out
            pull(received, 1);
            Ui.later(100);
            assertEquals(0, rows.getChildCount());
        }
        Ui.waitFor(() -> rows.getCount() == 10 && !Ui.texts(received).contains("加载中"));
        Ui.shot(received, "consult-expert-list");
    }

    private static void payByWallet(PayActivity pay, String balance) {
        Ui.waitFor(() -> text(pay, R.id.tv_mine_money).contains(balance));
        click(pay, R.id.btn_yu_pay);
        click(pay, R.id.btn_pay);
        Ui.waitFor(pay::isFinishing);
    }
}
