package com.pelvano.expertfavor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.pelvano.expertfavor.activity.LoginActivity;
import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.dao.LoginDao;
import com.pelvano.expertfavor.views.TimeButton;
import com.pelvano.http.callback.CallBackHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stub.server.StubServer;

/** What the app's screen tests and the launcher share: running the main looper while replies arrive, screens. */
public final class Ui {
    private Ui() {
    }

    /**
     * Runs the main looper (and the real threads of HTTP and chat) until the condition holds and every HTTP request
     * sent meanwhile has had its reply, at most 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds of at least 10 ms each, so about 10 s.
        for (int i = 0; i < 1000; i++) {
            // Sampled before idling. If nothing was pending, every reply is already queued and
            // idle() runs it. The second check catches requests that idle() itself sent.
            boolean quiet = HttpUtils.pending.get() == 0; // then every reply is already posted to the main looper
            shadowOf(Looper.getMainLooper()).idle();
            if (quiet && condition.getAsBoolean() && HttpUtils.pending.get() == 0) {
                return;
            }
            sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper for a while, and on until every HTTP request sent meanwhile has had its reply. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The end is fixed once. Since waitFor gives up after about 10 s, ms near 10000 or more
        // fails.
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /**
     * Stops what the test leaves running that would post to the main looper after the sandbox is reset (AppRunner):
     * the captcha buttons' countdowns (TimeButton: a timer posting a tick a second until the count, which only the
     * main looper runs down, is out) are stopped; the chat login (an AsyncTask) is let finish, and then what is on its
     * way, the chat server's first packets and HTTP replies included, lands.
     */
    public static void endTest() {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            stopCountdowns(window);
        }
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        // The serial executor runs tasks in order, so once this empty task is done every task
        // queued earlier has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(queued); // runs after the tasks started before it
        waitFor(queued::isDone);
        // Lets what those tasks posted, and any HTTP replies, run before the sandbox goes.
        settle(300);
    }

    private static void stopCountdowns(View view) {
        // A button whose countdown never started has no timer.
        if (view instanceof TimeButton && ((TimeButton) view).timer != null) {
            ((TimeButton) view).timer.cancel();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                stopCountdowns(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Moves the clock on, for delayed posts. */
    public static void later(long ms) {
        // Runs only messages due within the moved time. It does not wait for HTTP replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the activity of the next intent for that screen the app sent, as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent;
        // Intents for other screens, or with no component, are consumed and skipped. Running out
        // throws.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                throw new AssertionError("expected " + type.getSimpleName());
            }
        } while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        return start(type, intent);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs what onCreate and onResume posted before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The texts shown on screen, one per line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Hidden and gone views are skipped with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/<name>.png. */
    public static File shot(Activity activity, String name) throws Exception {
        View v = activity.getWindow().getDecorView();
        // The decor view must already be laid out: zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File file = new File("target", name + ".png");
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return file;
    }

    /** Takes the step while the network is down (the backend cannot be reached) and lets its failed replies land. */
    public static void offline(Runnable step) {
        String api = PGlobalConfig.SERVER_API;
        // Port 1 on localhost refuses the connection, so requests built during step fail at once.
        // The address is restored even if step throws.
        PGlobalConfig.SERVER_API = "http://localhost:1/";
        try {
            step.run();
            // Runs while still offline, so the failures are handled before the address returns.
            settle(300);
        } finally {
            PGlobalConfig.SERVER_API = api;
        }
    }

    public static final String PASSWORD = "secret1";

    /** Makes one DAO call as the app makes it and runs the main looper until its handler gets a message. */
    public static Message call(Consumer<CallBackHandler> request) {
        Message[] got = new Message[1];
        request.accept(new CallBackHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles msg once handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        });
        // Returns on the first message. A later one may already have replaced it.
        waitFor(() -> got[0] != null);
        return got[0];
    }

    /** A new phone number, registered through the app's own DAO with the captcha from the SMS stand-in. */
    public static String newUser() {
        // "13" plus 9 zero-padded digits gives 11 digits, e.g. 42 gives 13000000042.
        String phone = "13" + String.format("%09d", System.nanoTime() % 1000000000L);
        LoginDao dao = CollectionHelper.getInstance().getLoginDao();
        // Sent first so the server holds a captcha for this phone. Its own reply is not checked.
        call(h -> dao.registCaptcha(phone, h));
        if (call(h -> dao.register(phone, PASSWORD, StubServer.lastCaptcha(phone), "", h)).what != CallBackHandler.OK) {
            throw new AssertionError("register " + phone);
        }
        return phone;
    }

    /** Logs in on the login screen, as a user does. */
    public static void login(String phone) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_name)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
    }

    /** A photo of noise pixels, side x side, as a PNG file: over 100 KB from about 200 pixels a side. */
    public static File photo(int side) throws IOException {
        // Seeded by side, so the same file every time. Opaque random pixels hardly compress: about
        // 3 bytes each, so 200x200 gives about 120 KB.
        int[] pixels = new Random(side).ints(side * side).map(p -> p | 0xFF000000).toArray();
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A file of random bytes, which no image decoder reads. */
    public static File junk(int size) throws IOException {
        byte[] bytes = new byte[size];
        // Seeded by size, so the same bytes every time.
        new Random(size).nextBytes(bytes);
        File file = File.createTempFile("broken", ".jpg");
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Files a user may pick: a 400x400 photo and 150 KB that no decoder reads (both over 100 KB), and an empty one. */
    public static File[] pickable() throws IOException {
        // 150 * 1024 = 153600 bytes. The third file is created empty, 0 bytes.
        return new File[]{photo(400), junk(150 * 1024), File.createTempFile("empty", ".jpg")};
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
