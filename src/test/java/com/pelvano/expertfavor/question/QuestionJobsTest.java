/*
 * Runs the question features through their screens as a user would, under Robolectric. These are
 * publishing free or with a bounty, the home and hall lists with their filters, answering, liking,
 * accepting, reconsider votes, the my-questions and my-answers tabs, and picking and uploading
 * images. The test then checks the Store records and the views. Several tests hold Store.LOCK
 * while they tap, so the backend's replies wait until the taps are done; this checks screens that
 * get input before their data arrives. Picked files are read before and after upload to show that
 * the upload leaves them unchanged.
 */
package com.pelvano.expertfavor.question;

import static com.pelvano.expertfavor.question.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.pelvano.expertfavor.AppRunner;
import com.pelvano.expertfavor.MainActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.Ui;
import com.pelvano.expertfavor.activity.*;
import com.pelvano.expertfavor.fragment.AnswerFragment;
import com.pelvano.expertfavor.model.City;
import com.pelvano.expertfavor.model.Question;
import com.pelvano.expertfavor.response.QuestionResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.Store;
import stub.server.User;

/** The question jobs, each from its screen to its result, with the backend stand-in behind. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuestionJobsTest {
    /**
     * A seed image URL the server holds. Swapping type_1 for type_2 or type_3 gives other images.
     */
    static final String IMAGE = "http://localhost:8080/files/seed/type_1.png";

    @Test
    public void publishFreeWithImagesFromHome() throws Exception {
        login(user("小王", 0));
        MainActivity main = home();
        main.findViewById(R.id.layout_publish).performClick();
        PublishRequirementActivity publish = Ui.next(PublishRequirementActivity.class);
        fillForm(publish, "漏水怎么办");
        // The first cell of the empty image grid opens the picker before pickImages adds two
        // images.
        tap(publish, R.id.gv_images, 0);
        pickImages(publish, 2);
        publish.findViewById(R.id.btn_free_publish).performClick();
        Ui.waitFor(publish::isFinishing);
        back(publish, main);
        Ui.waitFor(() -> Ui.texts(main).contains("漏水怎么办"));
        // A free question goes straight to status 21, and its two image URLs are stored joined by
        // commas.
        assertEquals(21, q(mine()).status);
        assertEquals(2, q(mine()).images.split(",").length);
        Ui.shot(main, "question-publish-free");
    }

    @Test
    public void publishWithBountyPaidByWallet() throws Exception {
        User me = login(user("小李", 0));
        PublishRequirementActivity publish = Ui.start(PublishRequirementActivity.class, new Intent());
        fillForm(publish, "合同纠纷求助");
        publish.findViewById(R.id.btn_pay_publish).performClick();
        SubmitOrderActivity order = Ui.next(SubmitOrderActivity.class);
        type(order, R.id.et_money, "20");
        // The wallet is set after the order screen is up but before submitting, so 50 is what the
        // payment draws on.
        synchronized (Store.LOCK) {
            me.wallet = 50;
        }
        order.findViewById(R.id.tv_title_right).performClick();
        // Waits until submitting has started the pay screen; the question then exists but is
        // unpaid, at status 11.
        Ui.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(11, q(mine()).status);
        PayActivity pay = Ui.next(PayActivity.class);
        Ui.settle(300);
        // Chooses the wallet as the payment method before tapping pay.
        pay.findViewById(R.id.btn_yu_pay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        Ui.waitFor(pay::isFinishing);
        back(pay, order);
        back(order, publish);
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        assertEquals(21, q(mine()).status);
        // Paying the bounty of 20 from the wallet leaves 50 - 20 = 30.
        assertEquals(30, me.wallet, 0.001);
        Ui.shot(detail(mine()), "question-publish-bounty");
    }

    @Test
    public void homeListsThenHallFilters() throws Exception {
        User me = login(user("唐山人", 0));
        synchronized (Store.LOCK) {
            me.cityId = 130200;
        }
        // The user's id in each title keeps the titles apart from other tests' questions in the
        // same lists.
        String free = "唐山免费问题" + me.id, paid = "唐山悬赏问题" + me.id;
        ask(free, 1, 0);
        // The same type as the free question, but with a bounty of 15.
        long paidId = ask(paid, 1, 15);
        MainActivity main = home();
        Ui.waitFor(() -> Ui.texts(main).contains(paid));
        assertEquals(2, ((AdapterView<?>) main.findViewById(R.id.lv_mine_requirement)).getCount());
        Ui.shot(main, "question-home");
        tap(main, R.id.lv, 0);
        // Row 0 of the home list is the paid question, as opening it shows.
        assertEquals(paidId, Ui.next(RequirementDetailActivity.class).getIntent().getLongExtra("questionId", 0));

        main.findViewById(R.id.layout_requirement_center).performClick();
        RequirementListActivity hall = Ui.next(RequirementListActivity.class);
        hall.findViewById(R.id.tv_right).performClick();
        CityActivity city = Ui.next(CityActivity.class);
        ListView cities = city.findViewById(R.id.lv_city);
        // Finds the city by its short name and taps that row.
        for (int i = 0; i < cities.getCount(); i++) {
            if ("唐山".equals(((City) cities.getItemAtPosition(i)).shortCityName)) {
                tap(city, R.id.lv_city, i);
            }
        }
        back(city, hall);
        // The hall's default order puts the paid question above the free one.
        Ui.waitFor(() -> Ui.texts(hall).contains(free) && Ui.texts(hall).indexOf(paid) < Ui.texts(hall).indexOf(free));
        hall.findViewById(R.id.menu_credit_core).performClick();
        // Row 2 of the credit menu turns the order around, with the free question first.
        pick(2);
        Ui.waitFor(() -> Ui.texts(hall).indexOf(free) < Ui.texts(hall).indexOf(paid));
        hall.findViewById(R.id.menu_trade).performClick();
        // Row 0 of the trade menu keeps only the paid question.
        pick(0);
        Ui.waitFor(() -> !Ui.texts(hall).contains(free) && Ui.texts(hall).contains(paid));
        Ui.shot(hall, "question-hall");
        hall.findViewById(R.id.menu_type).performClick();
        pick(1);
        // The type at row 1 of the type menu leaves out the paid question.
        Ui.waitFor(() -> !Ui.texts(hall).contains(paid));
    }

    @Test
    public void answerWithImagesLikeAcceptAndShare() throws Exception {
        String asker = user("提问人", 0), expert = user("张律师", 3), other = user("路人", 0);
        login(asker);
        // A bounty of 20 on type 3, the type the expert was made with.
        long id = ask("邻居噪音扰民", 3, 20);
        login(expert);
        RequirementDetailActivity answering = detail(id);
        answering.findViewById(R.id.btn_comment).performClick();
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pw.getContentView().findViewById(R.id.et_input)).setText("可以先找物业协调");
        ((AdapterView<?>) pw.getContentView().findViewById(R.id.gv_images)).performItemClick(null, 0, 0);
        // Cell 0 opened the picker, and the two picked images fill the first two cells, so cell 2
        // is now the add cell tapped next.
        pickImages(answering, 2);
        ((AdapterView<?>) pw.getContentView().findViewById(R.id.gv_images)).performItemClick(null, 2, 2);
        shadowOf(answering).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
                Activity.RESULT_CANCELED, null); // backed out of the picker: the two images stay
        pw.getContentView().findViewById(R.id.btn_send).performClick();
        Ui.waitFor(() -> Ui.texts(answering).contains("可以先找物业协调"));
        // Sending closes the answer popup.
        assertFalse(pw.isShowing());
        assertEquals(2, q(id).answers.get(0).images.split(",").length);

        login(other);
        row(detail(id), R.id.lv_hot_help, 0).findViewById(R.id.btn_zan).performClick();
        Ui.settle(500);
        // The other user's like raises the first answer's good count to 1.
        assertEquals(1, q(id).answers.get(0).good);

        login(asker);
        RequirementDetailActivity detail = detail(id);
        row(detail, R.id.lv_hot_help, 0).findViewById(R.id.btn_accept).performClick();
        Ui.waitFor(() -> detail.findViewById(R.id.layout_best_answer).getVisibility() == View.VISIBLE);
        // Accepting the answer sets the question to 41 and pays the bounty of 20 to the expert.
        assertEquals(41, q(id).status);
        assertEquals(20, login(expert).wallet, 0.001);
        Ui.shot(detail, "question-detail-accepted");
        // The title's right button opens the share popup, and share item 6 copies the question's
        // link.
        detail.findViewById(R.id.tv_right).performClick();
        View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((AdapterView<?>) share.findViewById(R.id.share_grid)).performItemClick(null, 6, 6);
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link ends with the question's page path built from its id.
        assertTrue(clip.getText().toString().endsWith("/professionQuestionDetail/" + id + ".html"));
    }

    @Test
    public void expiredQuestionRepublishedThenDeleted() throws Exception {
        login(user("过期者", 0));
        long id = ask("没人回答的问题", 2, 0);
        // Expiring the question makes its owner's detail screen show the menus for republishing
        // and deleting.
        expire(id);
        home();
        RequirementDetailActivity detail = detail(id);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_menus).getVisibility());
        detail.findViewById(R.id.btn_rePublish).performClick();
        PublishRequirementActivity publish = Ui.next(PublishRequirementActivity.class);
        assertTrue(Ui.texts(publish).contains("没人回答的问题"));
        publish.findViewById(R.id.layout_end_time).performClick();
        // An end time must be picked again before the republished copy can be sent.
        pick(0);
        publish.findViewById(R.id.btn_free_publish).performClick();
        Ui.waitFor(publish::isFinishing);
        // The republished copy is a new question at 21, and the old one stays until it is deleted.
        assertEquals(21, q(mine()).status);
        RequirementDetailActivity old = detail(id);
        old.findViewById(R.id.btn_delete).performClick();
        Ui.waitFor(old::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(old).getResultCode());
        // Deleting finishes the screen with RESULT_OK and removes the question from the Store.
        assertNull(q(id));
    }

    @Test
    public void mineTabsPagingAndModify() throws Exception {
        login(user("我的需求", 0));
        for (int i = 1; i <= 11; i++) {
            ask("我的问题" + i, 6, 0);
        }
        // An unpaid bounty of 9.0, published last, so it heads the unresolved tab.
        Ui.call(h -> DAO.publishQuestion("待支付的问题", "内容", IMAGE, 6L, 9.0, 3, 0, h));
        home();
        MineRequirementActivity mine = Ui.start(MineRequirementActivity.class, new Intent());
        Ui.waitFor(() -> Ui.texts(mine).contains("待支付的问题"));
        // The footer refresh loads the next page. The newline in "我的问题1\n" matches only that
        // title, not 我的问题10 or 11.
        mine.onFooterRefresh(mine.findViewById(R.id.pullRefresh));
        Ui.waitFor(() -> Ui.texts(mine).contains("我的问题1\n"));
        // Loading past the last page leaves the list showing.
        mine.onFooterRefresh(mine.findViewById(R.id.pullRefresh));
        Ui.settle(500);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.lv_questions).getVisibility());
        mine.findViewById(R.id.btn_resolve).performClick();
        // No question of this user is resolved, so the resolved tab shows the empty layout.
        Ui.waitFor(() -> mine.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.btn_un_resolve).performClick();
        Ui.waitFor(() -> Ui.texts(mine).contains("待支付的问题"));

        // Row 0 is the unpaid question, which opens the modify screen with its fields filled in.
        tap(mine, R.id.lv_questions, 0);
        ModifyQuestionActivity modify = Ui.next(ModifyQuestionActivity.class);
        assertTrue(Ui.texts(modify).contains("待支付的问题"));
        type(modify, R.id.et_title, "改过的问题");
        modify.findViewById(R.id.layout_end_time).performClick();
        pick(2);
        modify.findViewById(R.id.tv_modify).performClick();
        Ui.waitFor(modify::isFinishing);
        back(modify, mine);
        Ui.waitFor(() -> Ui.texts(mine).contains("改过的问题"));
        // Changing the title and end time leaves the stored images as they were.
        assertEquals(IMAGE, q(mine()).images);
        Ui.shot(mine, "question-mine");
    }

    @Test
    public void reconsiderListDetailAndVote() throws Exception {
        String asker = user("复议提问", 0), a1 = user("专家甲", 4), a2 = user("专家乙", 4), voter = user("投票专家", 4);
        login(asker);
        // The time in the title keeps it apart from earlier runs in the shared reconsider list.
        // The bounty of 12 goes to the winner of the vote.
        long id = ask("复议中的问题" + System.nanoTime(), 4, 12);
        login(a1);
        answer(id, "甲的解答");
        login(a2);
        answer(id, "乙的解答");
        // Expiring a question that has two answers puts it into reconsideration.
        expire(id);
        login(voter);
        MainActivity main = home();
        main.findViewById(R.id.layout_reconsider).performClick();
        ReconsiderListActivity list = Ui.next(ReconsiderListActivity.class);
        Ui.waitFor(() -> Ui.texts(list).contains(q(id).title));
        tap(list, R.id.lv_requirement_list, 0);
        ReconsiderDetailActivity detail = Ui.next(ReconsiderDetailActivity.class);
        Ui.waitFor(() -> Ui.texts(detail).contains("乙的解答"));
        // Rows follow the order the two answers show up in the text, so 乙's answer is row 1 if it
        // comes after 甲's and row 0 otherwise.
        int second = Ui.texts(detail).indexOf("乙的解答") > Ui.texts(detail).indexOf("甲的解答") ? 1 : 0;
        row(detail, R.id.lv_hot_help, second).findViewById(R.id.btn_vote).performClick();
        Ui.waitFor(() -> Ui.texts(detail).contains("已投票"));
        Ui.shot(detail, "question-reconsider");
        // A second expiry ends the vote, and the question moves to the finished tab.
        expire(id);
        list.findViewById(R.id.btn_finished).performClick();
        Ui.waitFor(() -> Ui.texts(list).contains(q(id).title));
        assertEquals(41, q(id).status);
        // The only vote went to 乙's answer, so its author gets the bounty of 12 and the question
        // ends at 41.
        assertEquals(12, login(a2).wallet, 0.001);
    }

    @Test
    public void myAnswersCountsAndTabs() throws Exception {
        String asker = user("问者", 0), expert = user("答者", 7);
        login(asker);
        long used = ask("被采纳的问题", 7, 0), open = ask("还在解答的问题", 7, 0);
        login(expert);
        answer(used, "答一");
        answer(open, "答二");
        login(asker);
        // The asker accepts the answer to the first question, so of the expert's two answers one
        // is accepted and one is still open.
        Ui.call(h -> DAO.useProfessionQuestionAnswer(q(used).answers.get(0).id, h));
        login(expert);
        MineAnswerActivity mine = Ui.start(MineAnswerActivity.class, new Intent());
        Ui.waitFor(() -> Ui.texts(mine).contains("还在解答的问题"));
        // The tab counts read as all 2, answering 1, accepted 1 and not accepted 0, each count
        // before its label.
        assertTrue(Ui.texts(mine).contains("2\n全部\n1\n解答中\n1\n被采纳\n0\n未采纳\n"));
        mine.findViewById(R.id.btn_used).performClick();
        Ui.waitFor(() -> !Ui.texts(mine).contains("还在解答的问题"));
        assertTrue(Ui.texts(mine).contains("被采纳的问题"));
        Ui.shot(mine, "question-mine-answers");
        tap(mine, R.id.lv_answers, 0);
        // The accepted tab's only row opens that question's detail.
        assertEquals(used, Ui.next(RequirementDetailActivity.class).getIntent().getLongExtra("questionId", 0));
    }

    @Test
    public void bountyOrderTakesEmptyAndZeroAmountsAndUploadsABigPhotoWithoutChangingIt() throws Exception {
        login(user("大图用户", 0));
        File photo = Ui.photo(400);
        byte[] picked = Files.readAllBytes(photo.toPath());
        // The photo is large, more than 100 KiB, so the upload could shrink it if it worked on the
        // file in place.
        assertTrue(picked.length > 100 * 1024);
        // The extras match what the publish form passes on, including the picked photo's path.
        SubmitOrderActivity order = Ui.start(SubmitOrderActivity.class, new Intent().putExtra("title", "大图问题")
                .putExtra("content", "大图问题，请专家解答").putExtra("endTime", "3天").putExtra("professionTypeId", 1L)
                .putStringArrayListExtra("resultImage", new ArrayList<>(List.of(photo.getPath()))));
        // Submitting with the amount the screen starts with shows no progress dialog.
        order.findViewById(R.id.tv_title_right).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        order.findViewById(R.id.tv_clear).performClick();
        order.findViewById(R.id.tv_title_right).performClick();
        // Once the amount is cleared, submitting shows a toast, and the dialog is not left
        // showing.
        assertEquals("悬赏金额必须大于1", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(order, R.id.et_money, "20");
        order.findViewById(R.id.tv_title_right).performClick();
        Ui.waitFor(() -> mine() != 0);
        // After the upload the picked file has the same bytes, and the question has the single
        // image.
        assertArrayEquals(picked, Files.readAllBytes(photo.toPath()));
        assertEquals(1, q(mine()).images.split(",").length);
        Ui.shot(order, "question-submit-order");
    }

    @Test
    public void picksAddUpAndPickedPhotosStayUnchanged() throws Exception {
        login(user("大图用户", 0));
        // The pickable files are a photo, a file named broken here and, at index 2, an empty file.
        File[] files = Ui.pickable();
        byte[] photo = Files.readAllBytes(files[0].toPath()), broken = Files.readAllBytes(files[1].toPath());
        home();
        PublishRequirementActivity publish = Ui.start(PublishRequirementActivity.class, new Intent());
        fillForm(publish, "两张大图");
        picked(publish, files[0]);
        // Two separate picks add up to two images; the second does not replace the first.
        picked(publish, files[1]);
        Ui.settle(300);
        Ui.shot(publish, "question-publish-picks");
        publish.findViewById(R.id.btn_free_publish).performClick();
        Ui.waitFor(publish::isFinishing);
        assertEquals(2, q(mine()).images.split(",").length);
        // A question with no images, opened in the modify screen from its full record.
        long id = ((QuestionResponse) Ui.call(h -> DAO.publishQuestion("待改的问题", "内容", "", 6L, 9.0, 3, 0, h)).obj).result.professionQuestionId;
        ModifyQuestionActivity modify = Ui.start(ModifyQuestionActivity.class,
                new Intent().putExtra("question", ((QuestionResponse) Ui.call(h -> DAO.singleQuestion(id, h)).obj).result));
        modify.findViewById(R.id.layout_end_time).performClick();
        pick(1);
        picked(modify, files[0], files[1]);
        modify.findViewById(R.id.tv_modify).performClick();
        Ui.waitFor(modify::isFinishing);
        assertEquals(2, q(id).images.split(",").length);
        assertArrayEquals(photo, Files.readAllBytes(files[0].toPath()));
        // Neither picked file was changed by the upload.
        assertArrayEquals(broken, Files.readAllBytes(files[1].toPath()));
    }

    @Test
    public void failedUploadClosesTheProgressDialog() throws Exception {
        login(user("空图用户", 0));
        // The empty pickable file, whose upload fails.
        File empty = Ui.pickable()[2];
        home();
        PublishRequirementActivity publish = Ui.start(PublishRequirementActivity.class, new Intent());
        fillForm(publish, "空图问题");
        picked(publish, empty);
        publish.findViewById(R.id.btn_free_publish).performClick();
        Ui.settle(300);
        // After the failed upload the progress dialog is closed on the publish screen, and after
        // the second failure on the modify screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        long id = ((QuestionResponse) Ui.call(h -> DAO.publishQuestion("待改的问题", "内容", "", 6L, 9.0, 3, 0, h)).obj).result.professionQuestionId;
        ModifyQuestionActivity modify = Ui.start(ModifyQuestionActivity.class,
                new Intent().putExtra("question", ((QuestionResponse) Ui.call(h -> DAO.singleQuestion(id, h)).obj).result));
        modify.findViewById(R.id.layout_end_time).performClick();
        pick(1);
        picked(modify, empty);
        modify.findViewById(R.id.tv_modify).performClick();
        Ui.settle(300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tapsBeforeTheScreenLoadedAreHarmless() throws Exception {
        login(user("手快的人", 0));
        long id = ask("手快的问题", 4, 0);
        answer(id, "自己的补充");
        expire(id);
        ReconsiderDetailActivity detail;
        PublishRequirementActivity publish;
        // Taps while the lock is held land before the detail's answers and the publish form's
        // types have loaded. They must not fail, and the screens still load and work once the lock
        // is let go.
        synchronized (Store.LOCK) { // the backend answers once the user has tapped
            detail = Ui.start(ReconsiderDetailActivity.class, new Intent().putExtra("questionId", id));
            detail.findViewById(R.id.tv_right).performClick();
            detail.findViewById(R.id.btn_all).performClick();
            publish = Ui.start(PublishRequirementActivity.class, new Intent());
            publish.findViewById(R.id.layout_requirement_type).performClick();
        }
        Ui.waitFor(() -> Ui.texts(detail).contains("自己的补充"));
        fillForm(publish, "手快发布");
        assertTrue(Ui.texts(publish).contains("手快发布"));
    }

    @Test
    public void reconsiderAnswersPageAndPullsEnd() throws Exception {
        login(user("多解答", 0));
        long id = ask("十一个解答的问题", 4, 0);
        // Eleven answers, so the reconsider detail needs more than one page to show them all.
        for (int i = 1; i <= 11; i++) {
            answer(id, "第" + i + "个解答");
        }
        expire(id);
        ReconsiderDetailActivity detail = Ui.start(ReconsiderDetailActivity.class, new Intent().putExtra("questionId", id));
        Ui.waitFor(() -> Ui.texts(detail).contains("第1个解答"));
        pull(detail, -1);
        // Pulling up at the end loads the rest, and the first page stays shown with no loading
        // footer left behind.
        Ui.waitFor(() -> Ui.texts(detail).contains("第11个解答"));
        assertTrue(Ui.texts(detail).contains("第1个解答"));
        assertFalse(Ui.texts(detail).contains("加载中"));
        pull(detail, 1);
        Ui.settle(300);
        // A pull-down refresh also ends without leaving the loading text.
        assertFalse(Ui.texts(detail).contains("加载中"));
        Ui.shot(detail, "question-reconsider-pages");
        Ui.offline(() -> pull(detail, 1)); // the question cannot be read again
        assertFalse(Ui.texts(detail).contains("加载中"));
    }

    @Test
    public void tabSwitchedBeforeTheListRepliedShowsOnlyTheNewTab() throws Exception {
        login(user("切换标签", 0));
        // The times keep both titles apart from earlier runs' questions.
        String title = "复议中" + System.nanoTime(), done = "已结束" + System.nanoTime();
        long ended = ask(done, 4, 0), open = ask(title, 4, 0);
        answer(ended, "自己的补充");
        answer(open, "自己的补充");
        // The ended question is read at its deadline twice, going to 32 and then 41, while the
        // open one is read once and stays at 32.
        for (long id : new long[]{ended, open, ended}) {
            expire(id);
            Ui.call(h -> DAO.singleQuestion(id, h)); // read at the deadline: 32, then 41 (voted)
        }
        MineRequirementActivity mine;
        ReconsiderListActivity list;
        // Both screens switch tab before their first list replies, so a late reply for the first
        // tab must not be shown.
        synchronized (Store.LOCK) { // the backend answers once the user has switched tabs
            mine = Ui.start(MineRequirementActivity.class, new Intent());
            mine.findViewById(R.id.btn_resolve).performClick();
            list = Ui.start(ReconsiderListActivity.class, new Intent());
            list.findViewById(R.id.btn_finished).performClick();
        }
        Ui.waitFor(() -> Ui.texts(mine).contains(done) && Ui.texts(list).contains(done));
        // Neither tab for ended questions shows the question still under reconsideration.
        assertFalse(Ui.texts(mine).contains(title));
        Ui.shot(mine, "question-mine-resolved");
        assertFalse(Ui.texts(list).contains(title));
        Ui.shot(list, "question-reconsider-finished");
    }

    /** Pulls the screen's list down (1) or up (-1) with a finger, far enough for a refresh. */
    private static void pull(Activity a, int direction) {
        // Child 1 of the pull layout is scrolled to its top, or with 100000 far past its end, so
        // the pull starts at that edge.
        ViewGroup pull = a.findViewById(R.id.pullRefresh);
        pull.getChildAt(1).scrollTo(0, direction > 0 ? 0 : 100000);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // For direction 1 the finger goes down at 300, moves to 340 and then 600, and lifts at
        // 600. For -1 the same steps run upward: 300, 260, 0, 0.
        int[] ys = {300, 300 + 40 * direction, 300 + 300 * direction, 300 + 300 * direction};
        for (int i = 0; i < 4; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnImages() throws Exception {
        String asker = user("三图提问", 0), expert = user("三图专家", 5);
        login(asker);
        String three = "三张图" + System.nanoTime(), one = "一张图" + System.nanoTime();
        // Three distinct image URLs for the three-image question.
        String images = IMAGE + "," + IMAGE.replace("type_1", "type_2") + "," + IMAGE.replace("type_1", "type_3");
        QuestionResponse threeImages = (QuestionResponse) Ui.call(h -> DAO.publishQuestion(three, "内容", images, 5L, 0d, 3, 0, h)).obj;
        QuestionResponse oneImage = (QuestionResponse) Ui.call(h -> DAO.publishQuestion(one, "内容", IMAGE, 5L, 0d, 3, 0, h)).obj;
        login(expert);
        // The expert answers each question and then it expires, so both questions show in the
        // reconsider list as well as on home and under mine.
        for (long id : new long[]{threeImages.result.professionQuestionId, oneImage.result.professionQuestionId}) {
            answer(id, "答");
            expire(id);
        }
        login(asker);
        // The same check runs on the home list, the my-questions list and the reconsider list.
        recycled(home(), R.id.lv, three, one);
        recycled(Ui.start(MineRequirementActivity.class, new Intent()), R.id.lv_questions, three, one);
        recycled(Ui.start(ReconsiderListActivity.class, new Intent()), R.id.lv_requirement_list, three, one);
    }

    /** Binds the one-image question into the row that shows the question with three images, as a scrolling list
     *  does: the slots it does not use are empty. */
    private static void recycled(Activity a, int listId, String three, String one) {
        ListView list = a.findViewById(listId);
        // Waits until both questions are in the list.
        Ui.waitFor(() -> at(list, three) >= 0 && at(list, one) >= 0);
        View row = list.getChildAt(at(list, three) - list.getFirstVisiblePosition());
        ImageView second = row.findViewById(R.id.image_2), third = row.findViewById(R.id.image_3);
        // Images 2 and 3 of the three-image row must have loaded, so that clearing them below
        // means something.
        Ui.waitFor(() -> second.getDrawable() != null && third.getDrawable() != null);
        // Passing the row as the view to reuse binds the one-image question into it, as a
        // scrolling list does.
        list.getAdapter().getView(at(list, one), row, list);
        Ui.settle(300);
        assertNull(second.getDrawable());
        // The slots the one-image question does not use must be empty, not the other question's
        // images.
        assertNull(third.getDrawable());
    }

    private static int at(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            // The instanceof check skips items in the list that are not questions, such as
            // headers.
            if (list.getItemAtPosition(i) instanceof Question && title.equals(((Question) list.getItemAtPosition(i)).questionTitle)) {
                return i;
            }
        }
        // -1 means the title is not among the list's questions yet.
        return -1;
    }

    @Test
    public void bigPickedPhotosAreUploadedWithoutChangingThem() throws Exception {
        String asker = user("大图提问", 0), expert = user("大图专家", 8);
        login(asker);
        long id = ask("装修图片求助", 8, 0);
        login(expert);
        RequirementDetailActivity answering = detail(id);
        // A 150 KiB file of junk bytes is picked next to the real photo; both must be uploaded
        // unchanged.
        File photo = Ui.photo(400), broken = Ui.junk(150 * 1024);
        byte[] picked = Files.readAllBytes(photo.toPath()), junk = Files.readAllBytes(broken.toPath());
        assertTrue(picked.length > 100 * 1024);

        answering.findViewById(R.id.btn_comment).performClick();
        View pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pw.findViewById(R.id.et_input)).setText("见图");
        // Camera and storage permissions are granted so that the add cell opens the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((AdapterView<?>) pw.findViewById(R.id.gv_images)).performItemClick(null, 0, 0);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(photo.getPath(), broken.getPath()));
        // Both paths are handed back as the picker's choice.
        shadowOf(answering).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().putExtra("outputList", paths));
        pw.findViewById(R.id.btn_send).performClick();
        Ui.waitFor(() -> Ui.texts(answering).contains("见图"));
        // The answer stores two image URLs, and neither picked file is changed.
        assertEquals(2, q(id).answers.get(0).images.split(",").length);
        assertArrayEquals(picked, Files.readAllBytes(photo.toPath()));
        assertArrayEquals(junk, Files.readAllBytes(broken.toPath()));
    }

    @Test
    public void answerFormUploadsACopyAndEachAnswerItsOwnImages() throws Exception {
        String asker = user("漏水户", 0), expert = user("王律师", 3);
        login(asker);
        long id = ask("楼上漏水谁来赔", 3, 0);
        login(expert);
        // A bare host activity, so that AnswerFragment runs on its own and gets the picker's
        // result only through sendAnswer.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AnswerFragment form = new AnswerFragment();
        Bundle args = new Bundle();
        args.putLong("questionId", id);
        form.setArguments(args);
        // commitNow attaches the form at once, so its view is there for sendAnswer.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        File photo = Ui.photo(400), other = Ui.photo(40);
        byte[] picked = Files.readAllBytes(photo.toPath());
        // The photo is more than 200 KiB, so any resizing for the upload must work on a copy.
        assertTrue(picked.length > 200 * 1024);
        sendAnswer(form, "先拍照留证", photo);
        Ui.waitFor(() -> q(id).answers.size() == 1);
        assertArrayEquals(picked, Files.readAllBytes(photo.toPath()));
        Ui.shot(host, "question-answer-form");
        sendAnswer(form, "再找物业", other);
        Ui.waitFor(() -> q(id).answers.size() == 2);
        // The second answer stores only its own image, not the first answer's as well.
        assertNotEquals(q(id).answers.get(0).images, q(id).answers.get(1).images);
        synchronized (Store.LOCK) { // the uploads are on their way when send is tapped again
            sendAnswer(form, "两张照片", photo, other);
            // A second send tap while the first answer's uploads wait on the lock must not add a
            // second answer.
            form.getView().findViewById(R.id.btn_send).performClick();
        }
        Ui.waitFor(() -> q(id).answers.size() == 3);
        Ui.settle(300);
        String[] both = q(id).answers.get(2).images.split(",");
        // Three answers, the last with both images. Its second URL holds the bytes of the second
        // picked file, so the order of the picks is kept.
        assertEquals(2, both.length);
        assertArrayEquals(Files.readAllBytes(other.toPath()), upload(both[1]));
        synchronized (Store.LOCK) { // the answer is refused once its image is up
            // With the question at 22, the image uploads but the answer is refused.
            q(id).status = 22;
        }
        sendAnswer(form, "先存照片", photo);
        Ui.settle(300);
        synchronized (Store.LOCK) {
            // The question is set back to 21 so the next answer is accepted.
            q(id).status = 21;
        }
        sendAnswer(form, "改用这张", other);
        Ui.waitFor(() -> q(id).answers.size() == 4);
        // The fourth answer has only the image picked for it, not the photo from the refused try.
        assertArrayEquals(Files.readAllBytes(other.toPath()), upload(q(id).answers.get(3).images));
    }

    /** The bytes the stand-in stores for an uploaded image's URL. */
    private static byte[] upload(String url) {
        synchronized (Store.LOCK) {
            // The Store keys files by the part of the URL after "files/"; a URL ending in
            // files/seed/type_1.png gives seed/type_1.png.
            return Store.files.get(url.substring(url.indexOf("files/") + 6)).data;
        }
    }

    /** Hands the form the picker's result (as its host passes it on), types the text and taps send. */
    private static void sendAnswer(AnswerFragment form, String text, File... images) {
        ArrayList<String> paths = new ArrayList<>();
        for (File image : images) {
            paths.add(image.getPath());
        }
        // Request code 66 is what this call passes as the picker's, with the paths in outputList.
        form.onActivityResult(66, Activity.RESULT_OK, new Intent().putExtra("outputList", paths));
        ((EditText) form.getView().findViewById(R.id.et_input)).setText(text);
        form.getView().findViewById(R.id.btn_send).performClick();
    }
}
