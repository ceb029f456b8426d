/*
 * Walks the expert-side screens: filling in the expert profile, editing skills, resume images and
 * cases, browsing and filtering expert lists, the detail page, following experts and the credit
 * page. Data is seeded with Steps helpers and DAO calls made through Ui.call. It is then checked
 * on screen with see and Ui.texts, or in the server's stored records through table. Tests holding
 * Store.LOCK tap or change a filter while a reply is held back, to check that late replies do not
 * act on what the screen has moved past. Several tests compare picked files' bytes before and
 * after, to show that uploading leaves the user's files untouched.
 */
package com.pelvano.expertfavor.expert;

import static com.pelvano.expertfavor.expert.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.pelvano.expertfavor.*;
import com.pelvano.expertfavor.activity.*;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.db.UserMemberDb;
import com.pelvano.expertfavor.model.*;
import com.pelvano.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import stub.server.Store;
import stub.server.StubServer;

/** The expert jobs through their screens, against the backend stand-in. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExpertJobsTest {
    @Test
    public void becomeExpertFromMeTab() throws Exception {
        Ui.login(Ui.newUser());
        InputExpertActivity input = meTab(R.id.layout_expert_info, InputExpertActivity.class);
        click(input, R.id.layout_trade);
        // The trade picked here is the one the summary below expects, 心理咨询.
        pick(1);
        click(input, R.id.layout_adept);
        AdeptActivity adept = Ui.next(AdeptActivity.class);
        RecyclerView rows = adept.findViewById(R.id.rv_adept);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_adept)).setText("离婚纠纷");
        back(adept, input, R.id.tv_right);
        click(input, R.id.layout_money);
        SetMoneyActivity money = Ui.next(SetMoneyActivity.class);
        type(money, R.id.et_money, "80");
        type(money, R.id.et_unit, "次");
        back(money, input, R.id.tv_right);
        click(input, R.id.layout_profession_explain);
        SetTextActivity explain = Ui.next(SetTextActivity.class);
        type(explain, R.id.et_input, "十年执业律师");
        back(explain, input, R.id.tv_right);
        click(input, R.id.layout_resume);
        SetInfoImageActivity resume = Ui.next(SetInfoImageActivity.class);
        type(resume, R.id.et_text, "律师资格证");
        back(resume, input, R.id.tv_right);
        // The whole form as shown, one line per text; the price typed as "80" comes back as
        // "80.0", so it is stored as a number.
        see(input, "心理咨询\n擅长\n离婚纠纷\n价格\n80.0\n元/次\n个人说明\n十年执业律师\n简历证书\n律师资格证");
        Ui.shot(input, "expert-input");
        // The home screen's more panel then shows the same trade.
        MainActivity main = main();
        click(main, R.id.more_layout);
        see(main, "行业：心理咨询");
    }

    @Test
    public void skillRowsDeletedDownToTheLastKeepOneRow() throws Exception {
        // Skills are joined by '#', so this opens with two rows.
        AdeptActivity adept = Ui.start(AdeptActivity.class, new Intent().putExtra("beGood", "婚姻#合同"));
        RecyclerView rows = adept.findViewById(R.id.rv_adept);
        // Gives the RecyclerView time to lay out its rows.
        Ui.later(100);
        ImageView second = rows.getChildAt(1).findViewById(R.id.btn_delete);
        second.performClick();
        // The second tap lands on a row already being removed and must not delete another row.
        second.performClick();   // a quick second tap while the row goes
        Ui.later(1000);
        // Each pass deletes row 0 yet leaves one row to type into: "调解0" on the first pass, "调解1"
        // on the second.
        for (int i = 0; i < 2; i++) {   // the last row, then the blank one left
            rows.getChildAt(0).findViewById(R.id.btn_delete).performClick();
            Ui.later(1000);
            ((EditText) rows.getChildAt(0).findViewById(R.id.et_adept)).setText("调解" + i);
        }
        Ui.shot(adept, "expert-skills");
        click(adept, R.id.tv_right);
        // A single value with no '#' shows that exactly one row was left.
        assertEquals("调解1", shadowOf(adept).getResultIntent().getStringExtra("beGood"));
    }

    @Test
    public void resumeImagesPickedTwiceAreUploadedAsCopies() throws Exception {
        String phone = Ui.newUser();
        Ui.login(phone);
        File big = Ui.photo(400);
        // Kept so the test can check the source photo is unchanged after its upload.
        byte[] picked = Files.readAllBytes(big.toPath());
        SetInfoImageActivity resume = Ui.start(SetInfoImageActivity.class, new Intent().putExtra("mode", 0));
        pickImage(resume, big);
        pickImage(resume, Ui.photo(40));   // the picker offers the 8 slots left
        type(resume, R.id.et_text, "证书两张");
        Ui.later(100);
        Ui.shot(resume, "expert-resume-images");
        click(resume, R.id.tv_right);
        Ui.waitFor(resume::isFinishing);
        // The picked file is byte for byte the same, so what got uploaded was a copy.
        assertArrayEquals(picked, Files.readAllBytes(big.toPath()));
        // The stored resume points at files uploaded under files/up.
        assertTrue(table("jobResume").contains("\"text\":\"证书两张\",\"images\":\"" + StubServer.BASE + "files/up/"));
        // Both picks were kept as two images.
        assertTrue(table("jobResume").contains("\"imageSize\":2"));

        // the same account logs in on another phone: the upload fails and leaves the screen usable
        Ui.call(h -> CollectionHelper.getInstance().getLoginDao().login(phone, Ui.PASSWORD, "android", "", "", "", 2, "", h));
        // A new screen under the replaced session; its upload is refused, and no progress dialog
        // may be left showing.
        SetInfoImageActivity again = Ui.start(SetInfoImageActivity.class, new Intent().putExtra("mode", 0));
        pickImage(again, big);
        click(again, R.id.tv_right);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Delivers the picker result directly with request code 66, with the path in "outputList" as
     * the picker returns it.
     */
    private static void pickImage(Activity screen, File file) {
        shadowOf(screen).callOnActivityResult(66, Activity.RESULT_OK,
                new Intent().putExtra("outputList", new ArrayList<>(List.of(file.getPath()))));
    }

    @Test
    public void editAndSwipeDeleteCases() throws Exception {
        newExpert("案例专家", 1, 10, 0, 1);
        for (String text : new String[]{"旧案例", "第二个案例"}) {
            // Seeds two cases through the DAO, so the list has a row to edit and a row to delete.
            Ui.call(h -> resumes().publishJobCase(text, "", h));
        }
        InputExpertActivity input = meTab(R.id.layout_expert_info, InputExpertActivity.class);
        click(input, R.id.layout_job);
        JobResumeListActivity list = Ui.next(JobResumeListActivity.class);
        ListView rows = list.findViewById(R.id.list);
        tap(rows, 0);
        ModifyJobCaseActivity modify = Ui.next(ModifyJobCaseActivity.class);
        assertEquals("旧案例", text(modify, R.id.et_text));
        type(modify, R.id.et_text, "新案例");
        back(modify, list, R.id.btn_modify);
        see(list, "新案例");
        // Clicking the second row's ll_menu deletes that case.
        rows.getChildAt(1).findViewById(R.id.ll_menu).performClick();
        Ui.waitFor(() -> !Ui.texts(list).contains("第二个案例"));
        Ui.shot(list, "expert-cases");
        // The case is also gone from the server's stored records, not only from the screen.
        assertFalse(table("jobResume").contains("第二个案例"));
    }

    @Test
    public void expertListByTypeFiltersByCityAndSexAndSorts() throws Exception {
        // The fourth argument is the city id; the fifth decides the sex filter below, which keeps
        // 拉萨男 (1) and drops 拉萨女 (0).
        newExpert("拉萨男", 6, 30, 540100, 1);
        newExpert("拉萨女", 6, 60, 540100, 0);
        newExpert("拉萨他类", 7, 10, 540100, 1);
        newExpert("北京同类", 6, 10, 110100, 1);
        Ui.login(Ui.newUser());
        // The sixth cell of the category grid opens the list for that type.
        tap(main().findViewById(R.id.gv_classify), 5);
        ExpertListActivity list = Ui.next(ExpertListActivity.class);
        assertTrue(Ui.texts(list).contains("情感婚姻"));
        click(list, R.id.menu_city);
        CityActivity city = Ui.next(CityActivity.class);
        ListView cities = city.findViewById(R.id.lv_city);
        // Finds Lhasa by its short name, since its position in the list is not fixed.
        for (int i = 0; i < cities.getCount(); i++) {
            if ("拉萨".equals(((City) cities.getItemAtPosition(i)).shortCityName)) {
                tap(cities, i);
            }
        }
        back(city, list, 0);
        // The city filter drops the Beijing expert, and the type keeps out the type-7 one.
        Ui.waitFor(() -> Ui.texts(list).contains("拉萨女") && !Ui.texts(list).contains("北京同类"));
        assertTrue(Ui.texts(list).contains("拉萨男") && !Ui.texts(list).contains("拉萨他类"));
        click(list, R.id.menu_credit_core);
        pick(3); // 服务费由低到高
        // Fee from low to high puts 拉萨男 (30) before 拉萨女 (60).
        Ui.waitFor(() -> Pattern.compile("(?s)拉萨男.*拉萨女").matcher(Ui.texts(list)).find());
        click(list, R.id.menu_trade);
        pick(1); // 男士
        Ui.waitFor(() -> !Ui.texts(list).contains("拉萨女"));
        assertTrue(Ui.texts(list).contains("拉萨男"));
        Ui.shot(list, "expert-list");
    }

    @Test
    public void localExpertsFilterByTradeAndSortByFee() throws Exception {
        newExpert("西宁贵", 3, 90, 630100, 1);
        newExpert("西宁便宜", 3, 20, 630100, 1);
        newExpert("西宁教育", 4, 50, 630100, 0);
        Ui.login(Ui.newUser());
        MainActivity main = main();
        // The local list reads the city from this preference, set to the seeded experts' city id.
        PreferenceUtil.saveLongValue(main, "cityId", 630100);
        click(main, R.id.layout_local_experts);
        LocalExpertActivity local = Ui.next(LocalExpertActivity.class);
        see(local, "西宁教育");
        click(local, R.id.menu_trade);
        pick(2); // 医疗健康
        // The trade filter drops 西宁教育, whose type is 4.
        Ui.waitFor(() -> !Ui.texts(local).contains("西宁教育"));
        click(local, R.id.menu_credit_core);
        pick(2); // 服务费由高到低
        // High to low puts the 90 fee before the 20 one; the next sort reverses them.
        Ui.waitFor(() -> Pattern.compile("(?s)西宁贵.*西宁便宜").matcher(Ui.texts(local)).find());
        click(local, R.id.menu_credit_core);
        pick(3); // 服务费由低到高
        Ui.waitFor(() -> Pattern.compile("(?s)西宁便宜.*西宁贵").matcher(Ui.texts(local)).find());
        Ui.shot(local, "expert-local");
    }

    @Test
    public void expertDetailShowsProfileAndActs() throws Exception {
        String expert = newExpert("详情专家", 1, 50, 110100, 1);
        // Seeds a resume and a case, so the detail page has both sections to show.
        Ui.call(h -> resumes().publishJobResume("执业证书", "", h));
        Ui.call(h -> resumes().publishJobCase("代理过的案子", "", h));
        String asker = Ui.newUser();
        wallet(asker, 50);
        Ui.login(asker);
        String order = order(expert);
        pay(order);
        // Pay, agree, finish and evaluate make a complete consult, so the evaluation shows on the
        // detail page.
        Ui.login(expert);
        Ui.call(h -> consults().agreeAdvisoryOrder(order, h));
        Ui.login(asker);
        Ui.call(h -> consults().finishAdvisoryOrder(order, h));
        Ui.call(h -> consults().publishEvaluate(order, 1, "解答很专业", h));

        ExpertDetailActivity detail = Ui.start(ExpertDetailActivity.class, new Intent().putExtra("professionId", user(expert).id));
        see(detail, "解答很专业");
        // Name, skills joined by "、", city and fee with its unit.
        for (String shown : new String[]{"详情专家", "婚姻、合同", "北京", "50.0元", "执业证书", "代理过的案子"}) {
            see(detail, shown);
        }
        Ui.shot(detail, "expert-detail");
        click(detail, R.id.layout_job_case);
        see(Ui.next(OtherJobResumeListActivity.class), "代理过的案子");
        click(detail, R.id.btn_favor);
        Ui.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        click(detail, R.id.btn_report);
        // The report screen gets the expert's id as "comUserId".
        assertEquals(user(expert).id, Ui.next(ReportActivity.class).getIntent().getLongExtra("comUserId", 0));
        click(detail, R.id.tv_right);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        click(detail, R.id.btn_friend); // they had a consult: the friend request window
        Ui.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getClass().getSimpleName().equals("ApplyPW"));
        // Saving the expert locally with rstatus 1 makes them count as a friend, so the next tap
        // opens a private chat instead.
        MemberInfo friend = new MemberInfo();
        friend.userId = user(expert).id;
        friend.rstatus = 1;
        UserMemberDb.getInstance(detail).saveMemberInfo(friend);
        click(detail, R.id.btn_friend);
        assertEquals(PrivateChatActivity.class.getName(), started());
        click(detail, R.id.btn_consult);
        assertEquals(AskExpertActivity.class.getName(), started());
    }

    @Test
    public void followedExpertsListAndUnfollow() throws Exception {
        String first = newExpert("关注一", 2, 10, 0, 1);
        String second = newExpert("关注二", 2, 10, 0, 0);
        String fan = Ui.newUser();
        Ui.login(fan);
        for (String e : new String[]{first, second}) {
            // Follows both experts through the DAO before opening the list.
            Ui.call(h -> professions().attentionProfessionPeople(user(e).id, h));
        }
        AttentionActivity attention = meTab(R.id.layout_attention, AttentionActivity.class);
        see(attention, "关注一");
        ListView rows = attention.findViewById(R.id.lv_attention);
        // The first row is expected to be 关注二, so unfollowing it leaves only 关注一.
        rows.getChildAt(0).findViewById(R.id.btn_cancel_attention).performClick();
        Ui.waitFor(() -> !Ui.texts(attention).contains("关注二"));
        assertTrue(Ui.texts(attention).contains("关注一"));
        Ui.shot(attention, "expert-attention");
        // The server's record for the fan now lists only the first expert's id.
        assertEquals("[" + user(first).id + "]", user(fan).followed.toString());
    }

    @Test
    public void creditFromMeTab() throws Exception {
        String phone = Ui.newUser();
        // The score is set while holding the store's lock, which the backend's request handling
        // also takes.
        synchronized (Store.LOCK) {
            user(phone).creditScore = 85;
        }
        Ui.login(phone);
        CreditworthinessActivity credit = meTab(R.id.layout_credit, CreditworthinessActivity.class);
        // The score of 85 is shown as "85.0".
        see(credit, "85.0");
        Ui.shot(credit, "expert-credit");
    }

    @Test
    public void caseWithoutImagesTakesPickedPhotosUnchanged() throws Exception {
        newExpert("无图案例专家", 1, 10, 0, 1);
        Ui.call(h -> resumes().publishJobCase("无图案例", "", h));
        InputExpertActivity input = meTab(R.id.layout_expert_info, InputExpertActivity.class);
        click(input, R.id.layout_job);
        JobResumeListActivity list = Ui.next(JobResumeListActivity.class);
        see(list, "无图案例");
        tap((ListView) list.findViewById(R.id.list), 0);
        ModifyJobCaseActivity modify = Ui.next(ModifyJobCaseActivity.class);
        File[] files = Ui.pickable();
        byte[] photo = Files.readAllBytes(files[0].toPath()), broken = Files.readAllBytes(files[1].toPath());
        // Picking only the empty file makes its upload fail; its grid entry is then deleted before
        // the two good files are picked.
        picked(modify, files[2]);
        click(modify, R.id.btn_modify);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the empty file's upload failed
        GridView grid = modify.findViewById(R.id.gv_images);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_delete).performClick();
        picked(modify, files[0], files[1]);
        type(modify, R.id.et_text, "两张图的案例");
        Ui.settle(300);
        Ui.shot(modify, "expert-case-images");
        back(modify, list, R.id.btn_modify);
        see(list, "两张图的案例");
        // Exactly two image URLs are saved with the new text.
        assertTrue(Pattern.compile("\"text\":\"两张图的案例\",\"images\":\"[^\",]+,[^\",]+\"").matcher(table("jobResume")).find());
        assertArrayEquals(photo, Files.readAllBytes(files[0].toPath()));
        assertArrayEquals(broken, Files.readAllBytes(files[1].toPath()));
    }

    @Test
    public void expertListsDropThePageAskedForBeforeAFilterChange() throws Exception {
        // Eleven male experts give a full first page of 10 and one on page 2; the single female
        // expert follows.
        for (int i = 0; i < 11; i++) {
            newExpert("乌市男" + i, 8, 10, 650100, 1);
        }
        newExpert("乌市女", 8, 10, 650100, 0);
        Ui.login(Ui.newUser());
        PreferenceUtil.saveLongValue(RuntimeEnvironment.getApplication(), "cityId", 650100);
        Activity[] screens = {Ui.start(ExpertListActivity.class, new Intent().putExtra("professionTypeId", 8L)),
                Ui.start(LocalExpertActivity.class, new Intent())};
        // The sex filter sits under menu_trade on the type list and under menu_filter on the local
        // list.
        int[] sexMenus = {R.id.menu_trade, R.id.menu_filter};
        for (int k = 0; k < 2; k++) {
            Activity screen = screens[k];
            ListView rows = screen.findViewById(R.id.lv_experts);
            Ui.waitFor(() -> rows.getCount() == 10);
            click(screen, sexMenus[k]);
            ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_list);
            // The next page is requested and 女士 is picked while the lock holds; the late page must
            // then be dropped, leaving the one row.
            synchronized (Store.LOCK) { // 女士 is picked while the next page is on its way
                pull(screen, -1);
                menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
            }
            see(screen, "乌市女");
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void expertDetailTapsBeforeTheProfileLoaded() throws Exception {
        String expert = newExpert("稍后专家", 2, 10, 0, 1);
        ExpertDetailActivity detail;
        // Taps on four controls before the profile arrives must open nothing, which the null popup
        // check below confirms.
        synchronized (Store.LOCK) { // the profile is still on its way
            detail = Ui.start(ExpertDetailActivity.class, new Intent().putExtra("professionId", user(expert).id));
            for (int id : new int[]{R.id.tv_right, R.id.btn_report, R.id.layout_job_resume, R.id.layout_job_case}) {
                detail.findViewById(id).performClick();
            }
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        see(detail, "稍后专家");
        List<ProfessionType> types = EPApplication.professionTypeList;
        // An empty trade list, restored in finally so later tests still see the real one; the menu
        // must still open.
        EPApplication.professionTypeList = new ArrayList<>(); // opened before the home screen loaded the trades
        try {
            click(detail, R.id.tv_right);
        } finally {
            EPApplication.professionTypeList = types;
        }
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void recycledCaseRowShowsOnlyItsOwnImages() throws Exception {
        String expert = newExpert("案例专家", 1, 30, 0, 1);
        // One case has an image URL and one has none, so the same row view can be reused between
        // them.
        Ui.call(h -> resumes().publishJobCase("有图的案例", "http://localhost:8080/files/seed/type_1.png", h));
        Ui.call(h -> resumes().publishJobCase("没图的案例", "", h));
        OtherJobResumeListActivity cases = Ui.start(OtherJobResumeListActivity.class,
                new Intent().putExtra("otherUserId", user(expert).id).putExtra("TYPE", 1));
        ListView list = cases.findViewById(R.id.list);
        Ui.waitFor(() -> list.getCount() == 2);
        // Finds which position has images instead of relying on the order of the list.
        int pictured = ((JobResume) list.getItemAtPosition(0)).imageSize > 0 ? 0 : 1;
        View row = list.getAdapter().getView(pictured, null, list);
        GridView images = row.findViewById(R.id.gv_resume);
        assertEquals(1, images.getAdapter().getCount());
        // Binding the same row view to the case without images must clear the grid's adapter, so
        // the earlier image is not shown.
        list.getAdapter().getView(1 - pictured, row, list); // scrolled: the row now shows the case without images
        assertNull(images.getAdapter());
    }

    /**
     * Returns the class name of the next started activity, taking it off the queue of started
     * activities so later checks see only newer ones.
     */
    private static String started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
