/*
 * Drives the login, QQ/WeChat sign-in, forgot-password and settings screens as a user would, using
 * the click, type and toast steps imported from Steps. It checks the app's state (BaseActivity
 * statics, preferences, MineInfoDb) against the server's records read through user(id). Each test
 * registers a fresh phone through Ui.newUser or builds a fresh sign-in id from nanoTime, so tests
 * that share the one server do not collide. Screens the app starts are opened through Ui.next,
 * which fails when the expected intent was never sent.
 */
package com.pelvano.expertfavor.account;

import static com.pelvano.expertfavor.account.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.AppRunner;
import com.pelvano.expertfavor.MainActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.Ui;
import com.pelvano.expertfavor.activity.FindPasswordActivity;
import com.pelvano.expertfavor.activity.LoginActivity;
import com.pelvano.expertfavor.activity.MineInfoActivity;
import com.pelvano.expertfavor.activity.ModifyPassWordActivity;
import com.pelvano.expertfavor.activity.SettingActivity;
import com.pelvano.expertfavor.db.MineInfoDb;
import com.pelvano.expertfavor.fragment.PersonCenterFragment;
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

import java.lang.reflect.Field;
import java.util.Map;

import stub.server.StubServer;

/** Login jobs: phone login from the me tab, QQ/WeChat sign-in, forgot password, settings (push, password, logout). */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginJobsTest {

    @Test
    public void meTabSendsVisitorToLoginThenShowsTheMember() throws Exception {
        String phone = Ui.newUser();
        ActivityController<MainActivity> controller = Steps.main();
        MainActivity main = controller.get();
        // For a visitor, opening the me tab and tapping its head area sends the login intent that
        // next picks up.
        click(main, R.id.more_layout);
        click(main, R.id.layout_head);
        LoginActivity login = Ui.next(LoginActivity.class);

        type(login, R.id.login_name, phone);
        // A wrong password comes first, so the later login must also prove the screen recovers
        // from a refusal.
        type(login, R.id.login_password, "wrong1");
        click(login, R.id.login);
        toast("密码错误");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the screen is free for another try
        type(login, R.id.login_password, Ui.PASSWORD);
        click(login, R.id.login);
        Ui.waitFor(login::isFinishing);
        // After login, three values must agree: the userId in preferences, the static userId and
        // the server's sessionId; the phone must also be in the local profile store.
        long id = PreferenceUtil.readLongValue(login, "userId");
        assertEquals(id, BaseActivity.userId);
        assertEquals(user(id).sessionId, BaseActivity.sessionId);
        assertEquals(phone, MineInfoDb.getInstance(login).getInfo(id).phoneNum);
        // The settle lets the coordinate upload reach the server before its stored longitude is
        // read.
        Ui.settle(300);
        assertEquals("116.45", user(id).longitude);   // upCoordinate went out in the new session
        // No further screen is started, because login only returns to the me tab.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Pause and resume make the me tab load the member again; the nick check uses a trailing
        // newline, so the text must end a line, not just appear in one.
        controller.pause().resume();
        Ui.waitFor(() -> Ui.texts(main).contains("100.0"));
        assertTrue(Ui.texts(main).contains("新用户\n"));
        Ui.shot(main, "account-me-tab");
        // For a member, the same head tap now opens MineInfoActivity instead of login.
        click(main, R.id.layout_head);
        Ui.next(MineInfoActivity.class);
        controller.pause().stop().destroy();
    }

    @Test
    public void qqAndWeChatSignInLogInThroughLoginByUnion() throws Exception {
        UMServiceFactory.setTestAccount(SHARE_MEDIA.QQ, null, null);   // the device has no QQ account
        LoginActivity login = Ui.start(LoginActivity.class, new Intent());
        // With no account set, the sign-in is cancelled and the login screen stays open.
        click(login, R.id.qq_login);
        toast("授权取消");
        assertFalse(login.isFinishing());

        String qq = "qq" + System.nanoTime();
        UMServiceFactory.setTestAccount(SHARE_MEDIA.QQ, qq, Map.of("screen_name", "小秋", "profile_image_url", "", "gender", "男"));
        // With an account and profile set, QQ sign-in logs in and finishes the screen; the local
        // nick comes from screen_name.
        click(login, R.id.qq_login);
        Ui.waitFor(login::isFinishing);
        assertEquals("QQ登录，无法修改密码", PreferenceUtil.readStringValue(login, "loginType"));
        assertEquals("小秋", MineInfoDb.getInstance(login).getInfo(BaseActivity.userId).nick);

        LoginActivity again = Ui.start(LoginActivity.class, new Intent());
        String wx = "wx" + System.nanoTime();
        // The WeChat profile carries a unionid built from the same fresh id, so it does not match
        // any earlier run.
        UMServiceFactory.setTestAccount(SHARE_MEDIA.WEIXIN, wx,
                Map.of("nickname", "小微", "headimgurl", "", "sex", 2, "unionid", "union-" + wx));
        click(again, R.id.wx_login);
        Ui.waitFor(again::isFinishing);
        // Both test accounts are cleared before the profile screen opens.
        UMServiceFactory.setTestAccount(SHARE_MEDIA.QQ, null, null);
        UMServiceFactory.setTestAccount(SHARE_MEDIA.WEIXIN, null, null);
        MineInfoActivity info = Ui.start(MineInfoActivity.class, new Intent());
        Ui.waitFor(() -> Ui.texts(info).contains("小微"));
        assertEquals("女", ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());   // WeChat 2 = female
        Ui.shot(info, "account-wechat-profile");
    }

    @Test
    public void forgotPasswordSetsANewOneThatLogsIn() throws Exception {
        String phone = Ui.newUser();
        LoginActivity login = Ui.start(LoginActivity.class, new Intent());
        click(login, R.id.forget);
        FindPasswordActivity find = Ui.next(FindPasswordActivity.class);
        type(find, R.id.register_name, phone);
        click(find, R.id.phone_code);
        // The code request makes the server keep a captcha for this phone, which lastCaptcha reads
        // back.
        toast("短信发送成功，请注意查看信息！");
        String code = StubServer.lastCaptcha(phone);
        // With a code other than the real one the reset is refused with its toast, and the screen
        // stays open to retry with the real code.
        type(find, R.id.register_code, Steps.wrong(code));
        type(find, R.id.register_password, "newpass1");
        click(find, R.id.register_button);
        toast("验证码错误");
        type(find, R.id.register_code, code);
        click(find, R.id.register_button);
        assertTrue(find.isFinishing());

        // Going back to login, the login screen finishes by itself. The server must then hold the
        // new password and a session matching the app's, and no password may be kept in
        // preferences.
        Steps.back(find, login);
        Ui.waitFor(login::isFinishing);
        assertEquals("newpass1", user(BaseActivity.userId).password);
        assertEquals("", PreferenceUtil.readStringValue(login, "password"));   // not kept on the phone
        assertEquals(user(BaseActivity.userId).sessionId, BaseActivity.sessionId);
    }

    @Test
    public void settingsKeepPushOnServerChangePasswordAndLogOut() throws Exception {
        String phone = Ui.newUser();
        Ui.login(phone);
        long id = BaseActivity.userId;
        SettingActivity settings = Ui.start(SettingActivity.class, new Intent().putExtra("mode", 0));
        Ui.settle(500);
        ToggleButton push = settings.findViewById(R.id.btn_anonymity);
        // The toggle starts unchecked; a click sets the server's isReceivePushMsg to 0, and a
        // reopened screen shows it checked. Checked therefore stands for 0 on the server.
        assertFalse(push.isChecked());
        push.performClick();
        Ui.waitFor(() -> user(id).isReceivePushMsg == 0);
        SettingActivity reopened = Ui.start(SettingActivity.class, new Intent().putExtra("mode", 0));
        Ui.waitFor(() -> ((ToggleButton) reopened.findViewById(R.id.btn_anonymity)).isChecked());

        click(reopened, R.id.layout_modify_pass);
        ModifyPassWordActivity modify = Ui.next(ModifyPassWordActivity.class);
        // The wrong old password is refused with a toast; the right one finishes the screen at
        // once.
        type(modify, R.id.et_old_pass, "wrong1");
        type(modify, R.id.et_new_pass, "newpass2");
        type(modify, R.id.et_pass_again, "newpass2");
        click(modify, R.id.btn_commit);
        toast("原密码错误");
        type(modify, R.id.et_old_pass, Ui.PASSWORD);
        click(modify, R.id.btn_commit);
        assertTrue(modify.isFinishing());

        // Logout finishes settings and clears the server's session; the login screen it opens has
        // the phone filled in and the password empty.
        click(reopened, R.id.btn_login_out);
        assertTrue(reopened.isFinishing());
        assertNull(user(id).sessionId);
        LoginActivity login = Ui.next(LoginActivity.class);
        Ui.shot(login, "account-logged-out");
        assertEquals(phone + "|", ((TextView) login.findViewById(R.id.login_name)).getText() + "|"
                + ((TextView) login.findViewById(R.id.login_password)).getText());   // the password is typed again
        // The new password must log in as the same user id.
        type(login, R.id.login_name, phone);
        type(login, R.id.login_password, "newpass2");
        click(login, R.id.login);
        Ui.waitFor(login::isFinishing);
        assertEquals(id, BaseActivity.userId);
    }

    @Test
    public void expertGiftTappedBeforeTheProfileCameAndOnANewMainScreen() throws Exception {
        // Clears the fragment's static instance through reflection, so the me tab is built fresh
        // as on a cold start.
        Field kept = PersonCenterFragment.class.getDeclaredField("instance");
        kept.setAccessible(true);
        kept.set(null, null); // a new process: no me tab yet
        Ui.login(Ui.newUser());
        ActivityController<MainActivity> first = Steps.main();
        first.get().findViewById(R.id.more_layout).performClick();
        // The first tap comes before the expert profile reply; after the settle, a second tap must
        // show the dialog on this same screen.
        meTab(first.get()).findViewById(R.id.layout_experts_goods).performClick(); // the expert profile is on its way
        Ui.settle(300);
        meTab(first.get()).findViewById(R.id.layout_experts_goods).performClick();
        assertSame(first.get(), giftDialogHost());
        ShadowDialog.getLatestDialog().dismiss();
        // After the first screen is destroyed, a new MainActivity's tap must host the dialog on
        // the new screen, not on the destroyed one.
        first.pause().stop().destroy();

        MainActivity second = Steps.main().get();
        click(second, R.id.more_layout);
        meTab(second).findViewById(R.id.layout_experts_goods).performClick();
        assertSame(second, giftDialogHost());
    }

    /** The screen the dialog last shown was made for (its context wraps it in a theme). */
    private static Context giftDialogHost() {
        // The dialog's context wraps the activity in a theme; unwrapping it once gives the
        // activity to compare by identity.
        return ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext();
    }

    private static View meTab(MainActivity main) {
        // get() throws when no PersonCenterFragment is added, which fails the test at once.
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PersonCenterFragment).findFirst().get().getView();
    }
}
