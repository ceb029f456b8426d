/*
 * Drives the account screens the way a user would, through the shared Steps helpers, and checks
 * both what the screens show and what the test server stored. Each test logs in or registers a
 * fresh user through Ui, then clicks views, types into fields and picks rows from popup lists.
 * Results from child screens are handed back by hand with back(). Before reading the server's User
 * record under Store.LOCK, a test waits for a progress dialog to close or for a toast. Ui.next
 * follows each screen the app opens, so clicks and next calls must come in the order the app opens
 * screens.
 */
package com.pelvano.expertfavor.account;

import static com.pelvano.expertfavor.account.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.AppRunner;
import com.pelvano.expertfavor.MainActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.Ui;
import com.pelvano.expertfavor.activity.BindPhoneActivity;
import com.pelvano.expertfavor.activity.CityActivity;
import com.pelvano.expertfavor.activity.FirstSetInfoActivity;
import com.pelvano.expertfavor.activity.InterestedActivity;
import com.pelvano.expertfavor.activity.LoginActivity;
import com.pelvano.expertfavor.activity.MineInfoActivity;
import com.pelvano.expertfavor.activity.MinePackageActivity;
import com.pelvano.expertfavor.activity.RealNameAuthActivity;
import com.pelvano.expertfavor.activity.RegisterActivity;
import com.pelvano.expertfavor.activity.SetPassWordActivity;
import com.pelvano.expertfavor.db.MineInfoDb;
import com.pelvano.expertfavor.model.City;
import com.pelvano.utils.PreferenceUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stub.server.Store;
import stub.server.StubServer;
import stub.server.User;

/** Register and first profile setup, my profile, bind phone with real-name verification, the city picker. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobsTest {

    @Test
    public void registerThenSetUpTheProfile() throws Exception {
        // newUser gives a phone that is already registered, so the first try on the register
        // screen must fail with the already-registered toast.
        String taken = Ui.newUser();
        // The controller is kept so that MainActivity's lifecycle can be ended at the end of the
        // test.
        ActivityController<MainActivity> main = Steps.main();
        LoginActivity login = Ui.start(LoginActivity.class, new Intent());
        click(login, R.id.regist);
        RegisterActivity register = Ui.next(RegisterActivity.class);
        // Going back to login and into registration again checks that the back button leads to a
        // login screen that can still open registration.
        click(register, R.id.login_back);
        click(Ui.next(LoginActivity.class), R.id.regist);
        register = Ui.next(RegisterActivity.class);
        type(register, R.id.et_tel, taken);
        click(register, R.id.btn_next);
        toast("该手机号已注册");

        // Keeps all but the first two characters of the taken number and puts 15 in front, so the
        // length stays the same; for example 13812345678 would become 15812345678.
        String phone = "15" + taken.substring(2);
        type(register, R.id.et_tel, phone);
        click(register, R.id.btn_next);
        SetPassWordActivity password = Ui.next(SetPassWordActivity.class);
        // wrong returns 000000 unless the sent code is 000000, in which case it returns 111111, so
        // this attempt can never match and must raise the code-error toast.
        type(password, R.id.et_code, Steps.wrong(StubServer.lastCaptcha(phone)));
        type(password, R.id.et_pass, Ui.PASSWORD);
        click(password, R.id.btn_save);
        toast("验证码错误");
        type(password, R.id.et_code, StubServer.lastCaptcha(phone));
        click(password, R.id.btn_save);
        // The password screen finishes once the code is accepted; waiting for that lets Ui.next
        // find the first-profile screen opened after it.
        Ui.waitFor(password::isFinishing);
        assertEquals("", PreferenceUtil.readStringValue(password, "password"));   // not kept on the phone

        FirstSetInfoActivity first = Ui.next(FirstSetInfoActivity.class);
        Steps.avatar(first, R.id.clickHead);
        click(first, R.id.layout_interest);
        InterestedActivity interests = Ui.next(InterestedActivity.class);
        // Lets pending work run so the recommended list has laid out its rows; otherwise
        // findViewHolderForAdapterPosition(1) would return null.
        Ui.later(100);
        ((RecyclerView) interests.findViewById(R.id.rv_recommend)).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_interest_name).performClick();   // 心理咨询
        click(interests, R.id.tv_right);
        // Hands the chosen interests back to the first-profile screen, which is what fills its
        // interest row.
        back(interests, first);
        Steps.done();
        setText(first, R.id.layout_user_name, "小明");
        setText(first, R.id.layout_age, "28");
        click(first, R.id.layout_sex);
        pick("男");
        click(first, R.id.layout_city);
        pick("广东省");
        pick("深圳");
        Steps.frames();
        Ui.shot(first, "account-first-info");
        click(first, R.id.next);
        Steps.done();
        User me = user(BaseActivity.userId);
        // Sex 1 comes from picking 男, and the two ids are those saved for 广东省 and 深圳; interests
        // are stored as #-wrapped ids, here only 2 for the one picked row.
        assertEquals("小明|28|1|440000|440300|#2#", me.nick + "|" + me.age + "|" + me.sex + "|" + me.provinceId + "|" + me.cityId
                + "|" + me.interestedProfessionTypeIds);
        // The uploaded avatar must point into the server's files area, proving the upload finished
        // before the profile was saved.
        assertTrue(me.image.startsWith(StubServer.BASE + "files/"));
        main.pause().stop().destroy();
    }

    @Test
    public void firstProfileSetupCanBeSkipped() throws Exception {
        Ui.login(Ui.newUser());
        Steps.main(); // locates the user, as before the setup
        FirstSetInfoActivity first = Ui.start(FirstSetInfoActivity.class, new Intent());
        // Tapping tv_right on the first-profile screen finishes it without asking for any field.
        click(first, R.id.tv_right);
        assertTrue(first.isFinishing());
    }

    @Test
    public void firstProfileSetupWithoutALocationKeepsProvinceAndCityTogether() throws Exception {
        Ui.login(Ui.newUser());   // no location yet: no city saved
        FirstSetInfoActivity first = Ui.start(FirstSetInfoActivity.class, new Intent());
        pickCity(first, "深圳");
        // Picks a different province and then dismisses the city list; the saved province and city
        // must stay the 广东省 and 深圳 pair, not a mixed one.
        pickCity(first, null);
        setText(first, R.id.layout_age, "");
        click(first, R.id.next);
        Steps.done();
        User me = user(BaseActivity.userId);
        // Clearing the age sends 0, and the province and city ids are the ones from the first
        // pick.
        assertEquals("0|440000|440300", me.age + "|" + me.provinceId + "|" + me.cityId);
    }

    /** 广东省 and then the city, or a dismissed city list (null). */
    private static void pickCity(Activity screen, String city) {
        click(screen, R.id.layout_city);
        // For a dismissed list, 北京市 is chosen as province so that the province changes while no
        // city follows it.
        pick(city == null ? "北京市" : "广东省");
        if (city == null) {
            // Closing the popup without a choice leaves the city unpicked; the caller then checks
            // that the earlier pair is kept.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        } else {
            pick(city);
        }
        // Waits for any save request the pick started before the caller goes on.
        Steps.done();
    }

    @Test
    public void myProfileRowsWaitForTheProfileAndTheCityGoesWithItsProvince() throws Exception {
        Ui.login(Ui.newUser());
        MineInfoActivity info;
        // Store.LOCK is held for the whole block, so the server cannot answer the profile request
        // until every row has been tapped.
        synchronized (Store.LOCK) {   // a slow server: the rows are tapped before the profile has come
            info = Ui.start(MineInfoActivity.class, new Intent());
            for (int row : new int[]{R.id.layout_user_name, R.id.layout_bind_tel, R.id.layout_age, R.id.layout_interest}) {
                info.findViewById(row).performClick();
            }
        }
        // None of the four taps may open an editor while the profile is still missing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // After the lock is released, this gives the profile response time to arrive and fill the
        // rows.
        Ui.settle(300);
        pickCity(info, "深圳");
        pickCity(info, null);
        click(info, R.id.layout_sex);
        pick("男");
        Steps.done();
        setText(info, R.id.layout_age, "");
        Steps.done();
        User me = user(BaseActivity.userId);
        // Age 0 from the cleared field, sex 1 from 男, and the province and city still paired from
        // the 深圳 pick.
        assertEquals("0|1|440000|440300", me.age + "|" + me.sex + "|" + me.provinceId + "|" + me.cityId);
    }

    @Test
    public void interestsTappedTwiceQuicklyMoveOnce() throws Exception {
        // Starts with 法律咨询 (id 1) already chosen.
        InterestedActivity interests = Ui.start(InterestedActivity.class, new Intent()
                .putExtra("interestedProfessionTypeIds", "#1#").putExtra("interestedProfessionTypes", "#法律咨询#"));
        Ui.settle(300);
        Ui.later(100);
        View recommended = ((RecyclerView) interests.findViewById(R.id.rv_recommend)).getChildAt(0);   // 心理咨询
        recommended.findViewById(R.id.tv_interest_name).performClick();
        // A second tap on the same row must not add 心理咨询 twice.
        recommended.findViewById(R.id.tv_interest_name).performClick();
        Ui.later(1000);
        View chosen = ((RecyclerView) interests.findViewById(R.id.rv_interested)).getChildAt(1);   // 法律咨询
        chosen.findViewById(R.id.btn_delete).performClick();
        // A second delete on the same row must not remove another interest, or 心理咨询 would be gone
        // as well.
        chosen.findViewById(R.id.btn_delete).performClick();
        Ui.later(1000);
        Ui.shot(interests, "account-interests");
        click(interests, R.id.tv_right);
        // Only 心理咨询 is left, so the result holds only its id.
        assertEquals("#2#", shadowOf(interests).getResultIntent().getStringExtra("interestedProfessionTypeIds"));
    }

    @Test
    public void myProfileEditsAreSavedAndShownAgain() throws Exception {
        Ui.login(Ui.newUser());
        MineInfoActivity info = Ui.start(MineInfoActivity.class, new Intent());
        Ui.settle(300);
        setText(info, R.id.layout_user_name, "老王");
        Steps.done();
        // The avatar upload runs after the name save has finished, so both changes are on the
        // server before the screen is reopened.
        Steps.avatar(info, R.id.iv_user_head);

        MineInfoActivity again = Ui.start(MineInfoActivity.class, new Intent());
        Ui.waitFor(() -> Ui.texts(again).contains("老王"));
        // The locally cached profile must hold the same image as the server after reopening.
        assertEquals(user(BaseActivity.userId).image, MineInfoDb.getInstance(again).getInfo(BaseActivity.userId).image);
        Steps.frames();
        Ui.shot(again, "account-my-profile");
    }

    @Test
    public void realNameNeedsABoundPhoneAndAWellFormedName() throws Exception {
        // A unique QQ id makes the QQ login create a new user who has no phone bound.
        UMServiceFactory.setTestAccount(SHARE_MEDIA.QQ, "qq" + System.nanoTime(),
                Map.of("screen_name", "阿实", "profile_image_url", "", "gender", "女"));
        LoginActivity login = Ui.start(LoginActivity.class, new Intent());
        click(login, R.id.qq_login);
        Ui.waitFor(login::isFinishing);
        // Clears the QQ test account so later logins do not reuse it.
        UMServiceFactory.setTestAccount(SHARE_MEDIA.QQ, null, null);
        RealNameAuthActivity auth = Ui.start(RealNameAuthActivity.class, new Intent());
        setText(auth, R.id.layout_real_name, "Zhang San");
        click(auth, R.id.tv_right);
        // Saving without a bound phone opens a dialog; its positive button leads to the bind-phone
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();   // 您需要先绑定手机才能实名认证
        BindPhoneActivity bind = Ui.next(BindPhoneActivity.class);
        // Zero-pads nanoTime modulo 10^9 to nine digits after 17, giving eleven characters; for
        // example a remainder of 12345 gives 17000012345.
        String phone = "17" + String.format("%09d", System.nanoTime() % 1000000000L);
        type(bind, R.id.et_tel, phone);
        click(bind, R.id.phone_code);
        type(bind, R.id.et_code, Steps.wrong(StubServer.lastCaptcha(phone)));
        click(bind, R.id.btn_bind);
        toast("验证码错误");
        type(bind, R.id.et_code, StubServer.lastCaptcha(phone));
        click(bind, R.id.btn_bind);
        // Passing the bind result back makes the verification screen show the bound phone.
        back(bind, auth);
        assertEquals(phone, ((TextView) auth.findViewById(R.id.tv_tel_num)).getText().toString());

        // Latin letters in the name lead to a rejection, which a newly started screen shows as
        // text.
        click(auth, R.id.tv_right);
        RealNameAuthActivity rejected = Ui.start(RealNameAuthActivity.class, new Intent());
        Ui.waitFor(() -> Ui.texts(rejected).contains("实名认证未通过(姓名须为2-15个汉字)"));
        setText(rejected, R.id.layout_real_name, "张三");
        click(rejected, R.id.tv_right);
        RealNameAuthActivity passed = Ui.start(RealNameAuthActivity.class, new Intent());
        Ui.waitFor(() -> Ui.texts(passed).contains("实名认证已经通过"));
        Ui.shot(passed, "account-real-name");

        // With the real name passed, the change-withdrawal row must open its screen.
        MinePackageActivity wallet = Ui.start(MinePackageActivity.class, new Intent());
        Ui.settle(500);
        click(wallet, R.id.layout_change_cash);
        assertEquals("com.pelvano.expertfavor.activity.ChangeWithdrawWayActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cityPickerReturnsTheShortNameOrNationwide() throws Exception {
        ActivityController<MainActivity> controller = Steps.main();
        MainActivity main = controller.get();
        // Reading cityId right after start shows that the main screen saved a located city.
        assertEquals(110100, PreferenceUtil.readLongValue(main, "cityId"));   // the location stand-in's city
        for (String city : new String[]{"深圳", "全国"}) {
            click(main, R.id.left_imbt);
            CityActivity picker = Ui.next(CityActivity.class);
            if (city.equals("全国")) {
                click(picker, R.id.tv_all_city);
            } else {
                ListView list = picker.findViewById(R.id.lv_city);
                int row = 0;
                // The loop has no bound, so the list must contain a city with this short name.
                while (!city.equals(((City) list.getItemAtPosition(row)).shortCityName)) {
                    row++;
                }
                list.performItemClick(null, row, row);
            }
            back(picker, main);
            assertEquals(city, ((TextView) main.findViewById(R.id.left_imbt)).getText().toString());
        }
        // 全国 is picked last, so cityId is stored as 0.
        assertEquals(0, PreferenceUtil.readLongValue(main, "cityId"));
        Ui.shot(main, "account-city");
        controller.pause().stop().destroy();
    }
}
