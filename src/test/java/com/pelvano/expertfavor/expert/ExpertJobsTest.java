package com.pelvano.expertfavor.expert;

import static com.pelvano.expertfavor.expert.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.pelvano.expertfavor.*;
import com.pelvano.expertfavor.activity.*;
import com.pelvano.expertfavor.db.UserMemberDb;
import com.pelvano.expertfavor.model.*;
import com.pelvano.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Pattern;

import stub.server.Store;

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
        see(input, "心理咨询\n擅长\n离婚纠纷\n价格\n80.0\n元/次\n个人说明\n十年执业律师\n简历证书\n律师资格证");
        Ui.shot(input, "expert-input");
        MainActivity main = main();
        click(main, R.id.more_layout);
        see(main, "行业：心理咨询");
    }

    @Test
    public void editAndSwipeDeleteCases() throws Exception {
        newExpert("案例专家", 1, 10, 0, 1);
        for (String text : new String[]{"旧案例", "第二个案例"}) {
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
        rows.getChildAt(1).findViewById(R.id.ll_menu).performClick();
        Ui.waitFor(() -> !Ui.texts(list).contains("第二个案例"));
        Ui.shot(list, "expert-cases");
        assertFalse(table("jobResume").contains("第二个案例"));
    }

    @Test
    public void expertListByTypeFiltersByCityAndSexAndSorts() throws Exception {
        newExpert("拉萨男", 6, 30, 540100, 1);
        newExpert("拉萨女", 6, 60, 540100, 0);
        newExpert("拉萨他类", 7, 10, 540100, 1);
        newExpert("北京同类", 6, 10, 110100, 1);
        Ui.login(Ui.newUser());
        tap(main().findViewById(R.id.gv_classify), 5);
        ExpertListActivity list = Ui.next(ExpertListActivity.class);
        assertTrue(Ui.texts(list).contains("情感婚姻"));
        click(list, R.id.menu_city);
        CityActivity city = Ui.next(CityActivity.class);
        ListView cities = city.findViewById(R.id.lv_city);
        for (int i = 0; i < cities.getCount(); i++) {
            if ("拉萨".equals(((City) cities.getItemAtPosition(i)).shortCityName)) {
                tap(cities, i);
            }
        }
        back(city, list, 0);
        Ui.waitFor(() -> Ui.texts(list).contains("拉萨女") && !Ui.texts(list).contains("北京同类"));
        assertTrue(Ui.texts(list).contains("拉萨男") && !Ui.texts(list).contains("拉萨他类"));
        click(list, R.id.menu_credit_core);
        pick(3); // 服务费由低到高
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
        PreferenceUtil.saveLongValue(main, "cityId", 630100);
        click(main, R.id.layout_local_experts);
        LocalExpertActivity local = Ui.next(LocalExpertActivity.class);
        see(local, "西宁教育");
        click(local, R.id.menu_trade);
        pick(2); // 医疗健康
        Ui.waitFor(() -> !Ui.texts(local).contains("西宁教育"));
        click(local, R.id.menu_credit_core);
        pick(2); // 服务费由高到低
        Ui.waitFor(() -> Pattern.compile("(?s)西宁贵.*西宁便宜").matcher(Ui.texts(local)).find());
        click(local, R.id.menu_credit_core);
        pick(3); // 服务费由低到高
        Ui.waitFor(() -> Pattern.compile("(?s)西宁便宜.*西宁贵").matcher(Ui.texts(local)).find());
        Ui.shot(local, "expert-local");
    }

    @Test
    public void expertDetailShowsProfileAndActs() throws Exception {
        String expert = newExpert("详情专家", 1, 50, 110100, 1);
        Ui.call(h -> resumes().publishJobResume("执业证书", "", h));
        Ui.call(h -> resumes().publishJobCase("代理过的案子", "", h));
        String asker = Ui.newUser();
        wallet(asker, 50);
        Ui.login(asker);
        String order = order(expert);
        pay(order);
        Ui.login(expert);
        Ui.call(h -> consults().agreeAdvisoryOrder(order, h));
        Ui.login(asker);
        Ui.call(h -> consults().finishAdvisoryOrder(order, h));
        Ui.call(h -> consults().publishEvaluate(order, 1, "解答很专业", h));

        ExpertDetailActivity detail = Ui.start(ExpertDetailActivity.class, new Intent().putExtra("professionId", user(expert).id));
        see(detail, "解答很专业");
        for (String shown : new String[]{"详情专家", "婚姻、合同", "北京", "50.0元", "执业证书", "代理过的案子"}) {
            see(detail, shown);
        }
        Ui.shot(detail, "expert-detail");
        click(detail, R.id.layout_job_case);
        see(Ui.next(OtherJobResumeListActivity.class), "代理过的案子");
        click(detail, R.id.btn_favor);
        Ui.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        click(detail, R.id.btn_report);
        assertEquals(user(expert).id, Ui.next(ReportActivity.class).getIntent().getLongExtra("comUserId", 0));
        click(detail, R.id.tv_right);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        click(detail, R.id.btn_friend); // they had a consult: the friend request window
        Ui.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getClass().getSimpleName().equals("ApplyPW"));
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
            Ui.call(h -> professions().attentionProfessionPeople(user(e).id, h));
        }
        AttentionActivity attention = meTab(R.id.layout_attention, AttentionActivity.class);
        see(attention, "关注一");
        ListView rows = attention.findViewById(R.id.lv_attention);
        rows.getChildAt(0).findViewById(R.id.btn_cancel_attention).performClick();
        Ui.waitFor(() -> !Ui.texts(attention).contains("关注二"));
        assertTrue(Ui.texts(attention).contains("关注一"));
        Ui.shot(attention, "expert-attention");
        assertEquals("[" + user(first).id + "]", user(fan).followed.toString());
    }

    @Test
    public void creditFromMeTab() throws Exception {
        String phone = Ui.newUser();
        synchronized (Store.LOCK) {
            user(phone).creditScore = 85;
        }
        Ui.login(phone);
        CreditworthinessActivity credit = meTab(R.id.layout_credit, CreditworthinessActivity.class);
        see(credit, "85.0");
        Ui.shot(credit, "expert-credit");
    }

    @Test
    public void recycledCaseRowShowsOnlyItsOwnImages() throws Exception {
        String expert = newExpert("案例专家", 1, 30, 0, 1);
        Ui.call(h -> resumes().publishJobCase("有图的案例", "http://localhost:8080/files/seed/type_1.png", h));
        Ui.call(h -> resumes().publishJobCase("没图的案例", "", h));
        OtherJobResumeListActivity cases = Ui.start(OtherJobResumeListActivity.class,
                new Intent().putExtra("otherUserId", user(expert).id).putExtra("TYPE", 1));
        ListView list = cases.findViewById(R.id.list);
        Ui.waitFor(() -> list.getCount() == 2);
        int pictured = ((JobResume) list.getItemAtPosition(0)).imageSize > 0 ? 0 : 1;
        View row = list.getAdapter().getView(pictured, null, list);
        GridView images = row.findViewById(R.id.gv_resume);
        assertEquals(1, images.getAdapter().getCount());
        list.getAdapter().getView(1 - pictured, row, list); // scrolled: the row now shows the case without images
        assertNull(images.getAdapter());
    }

    private static String started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
