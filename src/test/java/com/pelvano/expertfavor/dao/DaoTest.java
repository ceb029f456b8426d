/*
 * Exercises the login, member and upload DAOs end to end through the CollectionHelper singleton.
 * Ui.call turns each asynchronous call into the single Message it ends with, so each assertion
 * checks that message's what code and its obj payload. Accounts are registered with the captcha
 * that StubServer recorded for the phone. registerAndLogin then copies the returned id and session
 * into BaseActivity's static fields, which the later calls in the same test go through. Each test
 * makes its own phone number, so accounts left by earlier tests never clash.
 */
package com.pelvano.expertfavor.dao;

import android.os.Message;

import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.AppRunner;
import com.pelvano.expertfavor.Ui;
import com.pelvano.expertfavor.model.LoginInfo;
import com.pelvano.expertfavor.model.MemberInfo;
import com.pelvano.expertfavor.response.LoginResponse;
import com.pelvano.expertfavor.response.MemberInfoResponse;
import com.pelvano.expertfavor.response.ResourcesUrlResponse;
import com.pelvano.http.callback.CallBackHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stub.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account and upload DAOs against the backend stand-in (started by AppRunner). */
@RunWith(AppRunner.class)
public class DaoTest {
    /**
     * Shared by registration and the successful login; "wrong1" differs from it, so the login that
     * uses it must be refused.
     */
    private static final String PASSWORD = "secret1";

    @Test
    public void registerThenLoginGivesSessionThatLaterCallsCarry() throws Exception {
        String phone = newPhone();
        LoginInfo login = registerAndLogin(phone);
        // Only checks that a session came back; its value is opaque to the client.
        assertTrue(login.sessionId.length() > 0);

        // myInfo is given no user, so the userId match below shows the server identified the
        // caller from the session kept by registerAndLogin.
        Message info = Ui.call(h -> CollectionHelper.getInstance().getMemberDao().myInfo(h));
        assertEquals(CallBackHandler.OK, info.what);
        MemberInfo member = ((MemberInfoResponse) info.obj).result;
        assertEquals(login.id, member.userId);
        assertEquals(phone, member.phoneNum);

        // After loginOut the very same myInfo call comes back as NOT_LOGIN rather than ERROR,
        // showing the session it relied on has ended.
        assertEquals(CallBackHandler.OK, Ui.call(h -> CollectionHelper.getInstance().getLoginDao().loginOut(h)).what);
        assertEquals(CallBackHandler.NOT_LOGIN, Ui.call(h -> CollectionHelper.getInstance().getMemberDao().myInfo(h)).what);
    }

    @Test
    public void wrongCaptchaAndWrongPasswordComeBackAsErrors() throws Exception {
        LoginDao dao = CollectionHelper.getInstance().getLoginDao();
        String phone = newPhone();
        assertEquals(CallBackHandler.OK, Ui.call(h -> dao.registCaptcha(phone, h)).what);
        // Picks a code that can never equal the real one: "111111" if the server happened to send
        // "000000", otherwise "000000".
        String wrong = "000000".equals(StubServer.lastCaptcha(phone)) ? "111111" : "000000";
        Message register = Ui.call(h -> dao.register(phone, PASSWORD, wrong, "", h));
        assertEquals(CallBackHandler.ERROR, register.what);
        // On ERROR, obj carries the server's message as a plain String, so it is compared
        // directly.
        assertEquals("验证码错误", register.obj);

        // The same phone then registers with the right captcha, which shows the refused attempt
        // did not use up the number.
        assertEquals(CallBackHandler.OK, Ui.call(h -> dao.register(phone, PASSWORD, StubServer.lastCaptcha(phone), "", h)).what);
        // Same arguments as the login in registerAndLogin except the password.
        Message login = Ui.call(h -> dao.login(phone, "wrong1", "android", "15", "imei", "", 2, "1.0", h));
        assertEquals(CallBackHandler.ERROR, login.what);
        assertEquals("密码错误", login.obj);
    }

    @Test
    public void uploadReturnsUrlServingSameBytes() throws Exception {
        registerAndLogin(newPhone());
        // Starts like a PNG signature and includes 0 and 0xff bytes, so any text conversion or
        // sign mishandling on the way would change the bytes read back.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3, (byte) 0xff};
        File file = File.createTempFile("upload", ".png");
        Files.write(file.toPath(), bytes);

        Message upload = Ui.call(h -> CollectionHelper.getInstance().getYmUploadDao().uploadImage(file, 1, 1, h));
        assertEquals(CallBackHandler.OK, upload.what);
        // The response's result is the file's URL; reading it back and comparing every byte checks
        // the full upload round trip.
        try (InputStream in = new URL(((ResourcesUrlResponse) upload.obj).result).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void failedDownloadsAreReported() throws Exception {
        BaseActivity.context = RuntimeEnvironment.getApplication(); // as the screen in front sets it
        YmUploadDao dao = CollectionHelper.getInstance().getYmUploadDao();
        // A path under files/up that was never uploaded, so fetching it gets an error status.
        String gone = StubServer.BASE + "files/up/gone";
        // For a missing file both the audio and the video download report SERVER_ERROR, not ERROR.
        assertEquals(CallBackHandler.SERVER_ERROR, Ui.call(h -> dao.downloadAuido(BaseActivity.context, gone + ".amr", h)).what);
        assertEquals(CallBackHandler.SERVER_ERROR, Ui.call(h -> dao.downloadVideo(BaseActivity.context, gone + ".mp4", h)).what);
    }

    private static String newPhone() {
        // "13" plus nanoTime mod 10^9, zero padded to nine digits, gives an 11-digit number; for
        // example ...123456789 gives "13123456789", and 42 gives "13000000042".
        return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    /** Registers phone with the texted captcha, logs in and keeps the session as LoginActivity does. */
    private static LoginInfo registerAndLogin(String phone) throws Exception {
        LoginDao dao = CollectionHelper.getInstance().getLoginDao();
        assertEquals(CallBackHandler.OK, Ui.call(h -> dao.registCaptcha(phone, h)).what);
        assertEquals(CallBackHandler.OK, Ui.call(h -> dao.register(phone, PASSWORD, StubServer.lastCaptcha(phone), "", h)).what);
        Message login = Ui.call(h -> dao.login(phone, PASSWORD, "android", "15", "imei", "", 2, "1.0", h));
        assertEquals(CallBackHandler.OK, login.what);
        LoginInfo info = ((LoginResponse) login.obj).result;
        // DAO calls made after this point rely on these static fields to identify the user.
        BaseActivity.userId = info.id;
        BaseActivity.sessionId = info.sessionId;
        return info;
    }
}
