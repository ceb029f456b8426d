/*
 * Feeds raw reply strings to CustomRequestCallBack and records every Message its CallBackHandler
 * receives, then checks the what code, the obj and any toast. The handler subclass copies each
 * message before passing it on, because the Looper recycles a Message after dispatch. reply()
 * idles the main looper so posted messages are delivered, and insists on exactly one. As the tests
 * show, code 1 maps to OK, 0 to ERROR, 2 or the not-logged-in msg to NOT_LOGIN, -1 and 6 to
 * NODATA, text that does not parse to EXCEPTION, and a transport failure to SERVER_ERROR.
 */
package com.pelvano.http.callback;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.pelvano.http.response.ApiResponseBase;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelvano.expertfavor.AppRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * How CustomRequestCallBack and CallBackHandler turn a server reply into a handler message
 * (a plain Application: the library needs none of the app's start-up).
 */
@RunWith(AppRunner.class)
@Config(application = Application.class)
public class CallBackHandlerTest {

    /** A reply type reading data.name. */
    public static class NameResponse extends ApiResponseBase {
        public String name;

        @Override
        public void parseJsonObject(JSONObject jsonObject) throws JSONException {
            // getString throws JSONException when name is missing, so the data object must contain
            // it.
            name = jsonObject.getString("name");
        }
    }

    private Activity activity;
    private CallBackHandler handler;
    private final List<Message> received = new ArrayList<Message>();

    @Before
    public void setUp() {
        // A started Activity is needed because the handler shows toasts and starts the login
        // screen from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new CallBackHandler(activity) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
                super.handleMessage(msg);
            }
        };
    }

    /** Hands the reply to the callback and returns the one message the handler got. */
    private Message reply(String json) {
        received.clear();
        // The JSON goes in as a ResponseInfo; the resulting message is posted to the main looper,
        // which is idled next.
        new CustomRequestCallBack<NameResponse>(handler, NameResponse.class).onSuccess(new ResponseInfo<String>(json));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void code1GivesOkWithTheParsedResponse() {
        Message msg = reply("{\"code\":1,\"msg\":\"\",\"data\":{\"name\":\"张三\"}}");
        assertEquals(CallBackHandler.OK, msg.what);
        assertEquals("张三", ((NameResponse) msg.obj).name);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void code0GivesErrorAndToastsItsMsg() {
        Message msg = reply("{\"code\":0,\"msg\":\"密码错误\"}");
        assertEquals(CallBackHandler.ERROR, msg.what);
        assertEquals("密码错误", msg.obj);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void code2AndTheNotLoggedInMsgOpenTheLoginScreen() {
        for (String json : new String[]{"{\"code\":2}", "{\"code\":0,\"msg\":\"对不起，您没有登陆\"}"}) {
            assertEquals(CallBackHandler.NOT_LOGIN, reply(json).what);
            // The login screen is started from the activity given to the handler, so it is read
            // from that activity's shadow.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.pelvano.expertfavor.activity.LoginActivity", started.getComponent().getClassName());
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void codeMinus1And6WithNoDataGiveNoData() {
        for (String json : new String[]{"{\"code\":-1}", "{\"code\":6,\"msg\":\"NO DATA\"}"}) {
            Message msg = reply(json);
            assertEquals(CallBackHandler.NODATA, msg.what);
            // NODATA carries an empty string as obj, whether or not the reply had a msg.
            assertEquals("", msg.obj);
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void replyThatDoesNotParseGivesExceptionAndToastsParserError() {
        assertEquals(CallBackHandler.EXCEPTION, reply("<html>502 Bad Gateway</html>").what);
        assertEquals(activity.getString(com.yimilibrary.R.string.msg_text_parser_error),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpFailureGivesServerErrorWithoutToast() {
        // The failure path calls onFailure directly; it must give SERVER_ERROR and show no toast
        // at all.
        new CustomRequestCallBack<NameResponse>(handler, NameResponse.class)
                .onFailure(new HttpException("connection refused"), "connection refused");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(CallBackHandler.SERVER_ERROR, received.get(0).what);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
