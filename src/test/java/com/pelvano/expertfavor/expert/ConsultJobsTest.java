/*
 * Drives the consult flow through the real screens. An asker opens an expert, writes a question,
 * may attach an image and pays from the wallet. Both the asker's and the expert's side of the
 * thread are then checked, along with the paged lists of consults. Data is prepared directly with
 * the Steps helpers (newExpert, wallet, order, pay, code), while screens are driven with click,
 * type, tap and pull and checked with see and Ui.waitFor. Several tests hold Store.LOCK so the
 * backend's answers are held back while the screen is used, checking that early taps and pulls do
 * no harm and that "加载中" always goes away.
 */
package com.pelvano.expertfavor.expert;

import static com.pelvano.expertfavor.expert.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.*;

import com.pelvano.expertfavor.*;
import com.pelvano.expertfavor.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.nio.file.Files;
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
        // The third argument is the consult fee: the asker's wallet of 100 minus 30 leaves the 70
        // checked at the end.
        String expert = newExpert("咨询专家", 2, 30, 0, 0);
        String asker = Ui.newUser();
        wallet(asker, 100);
        Ui.login(asker);
        ExpertDetailActivity detail = Ui.start(ExpertDetailActivity.class, new Intent().putExtra("professionId", user(expert).id));
        see(detail, "咨询专家");
        click(detail, R.id.btn_consult);
        AskExpertActivity ask = Ui.next(AskExpertActivity.class);
        type(ask, R.id.et_question_content, "合同纠纷怎么办");
        // Granted before the grid is tapped, so the image picker can be started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tapping the first cell starts the picker; its result is delivered by hand below with the
        // file path in "outputList", as the picker would return it.
        tap(ask.findViewById(R.id.gv_images), 0);
        File image = File.createTempFile("question", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8x8 bitmap saved as PNG gives a real image file that can be decoded.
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
        // The first row of the thread shows exactly the one attached image.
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
        // Waits until the expert's count of consults not yet taken reaches 1.
        Ui.waitFor(() -> "1".equals(text(received, R.id.tv_quantity_no_take)));
        tap(received.findViewById(R.id.lv_consult), 0);
        ConsultListActivity thread = Ui.next(ConsultListActivity.class);
        see(thread, "同意");
        // For the expert, btn_resolved reads "同意" at this stage; clicking it takes the consult,
        // after which the second button turns into the reply button.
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
        // Once the asker confirms the consult is solved, the expert's wallet holds the 40 fee set
        // when the expert was created.
        assertEquals(40, user(expert).wallet, 0);
        click(asked, R.id.btn_comment_back);
        PublishCommentActivity comment = Ui.next(PublishCommentActivity.class);
        click(comment, R.id.layout_good);
        type(comment, R.id.et_comment_content, "很有帮助");
        back(comment, asked, R.id.btn_submit);
        assertEquals("咨询结束", text(asked, R.id.btn_comment_back));
        Ui.shot(asked, "consult-evaluated");
        // The evaluation is stored on the order record as JSON carrying the typed text.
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
        // Ordered but not paid, so it appears under the not-paid count.
        order(expert);
        UserConsultListActivity mine = meTab(R.id.layout_user, UserConsultListActivity.class);
        see(mine, "您向待付专家咨询");
        Ui.waitFor(() -> "1".equals(text(mine, R.id.tv_quantity_not_pay)));
        tap(mine.findViewById(R.id.lv_consult), 0);
        // Tapping an unpaid row opens a confirmation dialog; its positive button leads to
        // PayActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        payByWallet(await(PayActivity.class), "25.00");
        UserConsultListActivity again = meTab(R.id.layout_user, UserConsultListActivity.class);
        see(again, "待处理");
        Ui.shot(again, "consult-mine");
    }

    @Test
    public void askerThreadTakesTapsBeforeItsLoadsLandAndShowsItsButtonsOnceAnswering() throws Exception {
        String expert = newExpert("后同意专家", 6, 10, 0, 1);
        String asker = Ui.newUser();
        wallet(asker, 10);
        Ui.login(asker);
        String order = order(expert);
        pay(order);
        ConsultListActivity thread;
        // While the lock is held the screen starts, both buttons are clicked and a refresh is
        // pulled before the order has loaded; none of this may break the screen.
        synchronized (Store.LOCK) { // the backend answers nothing meanwhile: the order has not arrived
            thread = Ui.start(ConsultListActivity.class, new Intent().putExtra("orderNumber", order).putExtra("type", 1));
            thread.findViewById(R.id.btn_resolved).performClick();
            thread.findViewById(R.id.btn_comment_back).performClick();
            pull(thread, 1);
        }
        see(thread, "问题");
        // Until the expert agrees, the asker's thread keeps btn_resolved hidden.
        assertEquals(View.GONE, thread.findViewById(R.id.btn_resolved).getVisibility());
        // A refresh that fails must still end its loading row, which the next line checks.
        Ui.offline(() -> pull(thread, 1)); // the order cannot be read again
        assertFalse(Ui.texts(thread).contains("加载中"));
        Ui.login(expert);
        // The expert agrees through the DAO directly; the asker's next pull must then bring up the
        // buttons.
        code(h -> consults().agreeAdvisoryOrder(order, h));
        Ui.login(asker);
        pull(thread, 1);
        see(thread, "已帮我解决");
        assertEquals("咨询回复", text(thread, R.id.btn_comment_back));
        assertFalse(Ui.texts(thread).contains("加载中"));
        click(thread, R.id.btn_comment_back);
        SetInfoImageActivity reply = Ui.next(SetInfoImageActivity.class);
        type(reply, R.id.et_text, "补充说明");
        click(reply, R.id.tv_right);
        Ui.waitFor(reply::isFinishing);
        // The reply screen's result is handed to the thread by hand, which starts a reload.
        shadowOf(thread).receiveResult(reply.getIntent(), shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        press(thread.findViewById(R.id.lv_consult_content), 0); // while the thread reloads
        see(thread, "补充说明");
        Ui.shot(thread, "consult-refreshed");
    }

    @Test
    public void expertThreadEndsEachPullAndAsksAnEmptyPageAgain() throws Exception {
        String expert = newExpert("翻页专家", 4, 10, 0, 0);
        String asker = Ui.newUser();
        wallet(asker, 10);
        Ui.login(asker);
        String order = order(expert);
        pay(order);
        Ui.login(expert);
        code(h -> consults().agreeAdvisoryOrder(order, h));
        // type 1 opens the thread from the asker's side, type 2 from the expert's, as the two
        // threads tests here use them.
        ConsultListActivity thread = Ui.start(ConsultListActivity.class, new Intent().putExtra("orderNumber", order).putExtra("type", 2));
        see(thread, "问题");
        pull(thread, 1);
        Ui.settle(300);
        // Pulling from the bottom asks for the next page, which is still empty here.
        pull(thread, -1); // page 2: none yet
        Ui.settle(300);
        assertFalse(Ui.texts(thread).contains("加载中"));
        // Ten replies give page 2 some content.
        for (int i = 1; i <= 10; i++) {
            String text = "回复" + i;
            code(h -> consults().publishReplyContent(order, text, "", h));
        }
        // The failed offline pull must not move past page 2: the next pull asks for it again and
        // shows "回复10".
        Ui.offline(() -> pull(thread, -1)); // page 2 is asked for again at the next pull
        assertFalse(Ui.texts(thread).contains("加载中"));
        pull(thread, -1);
        see(thread, "回复10");
        assertFalse(Ui.texts(thread).contains("加载中"));
        Ui.shot(thread, "consult-expert-paged");
    }

    @Test
    public void myConsultsTakeATapWhileRefreshingEndEachPullAndAskAnEmptyPageAgain() throws Exception {
        String expert = newExpert("列表专家", 7, 5, 0, 0);
        Ui.login(Ui.newUser());
        UserConsultListActivity mine = Ui.start(UserConsultListActivity.class, new Intent());
        ListView rows = mine.findViewById(R.id.lv_consult);
        // Lets the empty first page arrive before any orders exist.
        Ui.settle(300); // none yet: page 1 is empty
        // Ten orders fill exactly one page; the eleventh order made later lands on page 2, which
        // is why the count goes from 10 to 11.
        for (int i = 0; i < 10; i++) {
            order(expert);
        }
        pull(mine, -1); // asks for page 1 again
        Ui.waitFor(() -> rows.getChildCount() > 0);
        assertFalse(Ui.texts(mine).contains("加载中"));
        pull(mine, 1);
        // A tap on a row while the refresh is still in flight.
        press(rows, 0); // while the refresh is on its way
        Ui.waitFor(() -> rows.getCount() == 10);
        // Scrolls to the last row before pulling from the bottom.
        rows.setSelection(9);
        Ui.settle(100);
        pull(mine, -1); // page 2: none yet
        Ui.settle(300);
        assertFalse(Ui.texts(mine).contains("加载中"));
        order(expert);
        pull(mine, -1);
        Ui.waitFor(() -> rows.getCount() == 11);
        assertFalse(Ui.texts(mine).contains("加载中"));
        Ui.shot(mine, "consult-mine-paged");
    }

    @Test
    public void askKeepsPickedPhotosUnchangedAfterAFailedUpload() throws Exception {
        String expert = newExpert("看图专家", 2, 30, 0, 0);
        Ui.login(Ui.newUser());
        ExpertDetailActivity detail = Ui.start(ExpertDetailActivity.class, new Intent().putExtra("professionId", user(expert).id));
        see(detail, "看图专家");
        click(detail, R.id.btn_consult);
        AskExpertActivity ask = Ui.next(AskExpertActivity.class);
        type(ask, R.id.et_question_content, "请看这两张图");
        // The first two files' bytes are kept, so the test can show afterwards that picking and
        // uploading left them unchanged.
        File[] files = Ui.pickable();
        byte[] photo = Files.readAllBytes(files[0].toPath()), broken = Files.readAllBytes(files[1].toPath());
        // Only the empty file is picked; its upload fails, and no progress dialog may be left
        // showing.
        picked(ask, files[2]);
        click(ask, R.id.btn_ask);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the empty file's upload failed
        picked(ask, files[0], files[1]);
        Ui.settle(300);
        Ui.shot(ask, "consult-ask-images");
        click(ask, R.id.btn_ask);
        await(PayActivity.class);
        // The images field must hold exactly two comma-separated entries, so the failed empty file
        // is not carried into the order.
        assertTrue(table("advisoryOrder").matches("(?s).*\"text\":\"请看这两张图\",\"images\":\"[^\",]+,[^\",]+\".*"));
        assertArrayEquals(photo, Files.readAllBytes(files[0].toPath()));
        assertArrayEquals(broken, Files.readAllBytes(files[1].toPath()));
    }

    @Test
    public void expertConsultListPagesOnFooterPullAndEndsEachPull() throws Exception {
        // A fee of 1 and a wallet of 11 pay for all eleven orders.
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
        // The first page holds 10 rows; the pull from the bottom brings the eleventh.
        Ui.waitFor(() -> rows.getCount() == 10);
        pull(received, -1);
        Ui.waitFor(() -> rows.getCount() == 11 && !Ui.texts(received).contains("加载中"));
        // The refresh clears the list at once, so for 100 ms, while the first page is held back,
        // no rows are laid out; afterwards the list holds 10 again, so the refresh replaces the
        // rows rather than adding to them.
        synchronized (Store.LOCK) { // the first page is still on its way while the list is laid out
            pull(received, 1);
            Ui.later(100);
            assertEquals(0, rows.getChildCount());
        }
        Ui.waitFor(() -> rows.getCount() == 10 && !Ui.texts(received).contains("加载中"));
        Ui.shot(received, "consult-expert-list");
    }

    /**
     * Waits for the balance text, picks the wallet option, pays, and waits for the screen to
     * close.
     */
    private static void payByWallet(PayActivity pay, String balance) {
        Ui.waitFor(() -> text(pay, R.id.tv_mine_money).contains(balance));
        click(pay, R.id.btn_yu_pay);
        click(pay, R.id.btn_pay);
        Ui.waitFor(pay::isFinishing);
    }
}
