package com.pelvano.expertfavor.expert;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.pelvano.expertfavor.*;
import com.pelvano.expertfavor.dao.*;
import com.pelvano.expertfavor.fragment.PersonCenterFragment;
import com.pelvano.expertfavor.response.*;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.view.ImageSelectorActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.Consumer;

import stub.server.Store;
import stub.server.User;

/** Steps the expert and consult tests share: screens as a user works them, the app's DAOs and the stand-in's state. */
final class Steps {
    private Steps() {
    }

    /** A new main screen (its me tab is one fragment per process, reset here as in a new process), type grid shown. */
    static MainActivity main() throws Exception {
        // PersonCenterFragment keeps its instance in a static field. Clearing it makes each main()
        // build a new me tab instead of reusing one from an earlier test.
        Field instance = PersonCenterFragment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        // The type grid shows once the main screen has loaded.
        Ui.waitFor(() -> main.findViewById(R.id.gv_classify) != null);
        return main;
    }

    /** Taps the me tab's entry id and returns the screen it opens. */
    static <T extends Activity> T meTab(int id, Class<T> type) throws Exception {
        MainActivity main = main();
        click(main, R.id.more_layout);
        click(main, id);
        return Ui.next(type);
    }

    /** The screen the app starts next, once it has asked for it. */
    static <T extends Activity> T await(Class<T> type) {
        // The one-element array is needed because the lambda can only capture effectively final
        // locals.
        Intent[] asked = new Intent[1];
        Ui.waitFor(() -> {
            // getNextStartedActivity takes intents off the queue, so started screens of other
            // types are dropped while waiting.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            asked[0] = i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()) ? i : asked[0];
            return asked[0] != null;
        });
        return Ui.start(type, asked[0]);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Lets work that the click posted run before the next step.
        Ui.settle(200);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void see(Activity a, String text) {
        Ui.waitFor(() -> Ui.texts(a).contains(text));
    }

    static void tap(AdapterView<?> list, int position) {
        // Builds the row from the adapter and passes the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Ui.settle(200);
    }

    /** Pulls the screen's list (in R.id.pullRefresh) down at its top (1) or up at its end (-1) and lets go. */
    static void pull(Activity a, int direction) {
        ViewGroup view = a.findViewById(R.id.pullRefresh);
        // The list is the second child of the pull layout.
        AbsListView list = (AbsListView) view.getChildAt(1);
        // The drag has to start at the list's top edge for a pull down, or at its end for a pull
        // up.
        list.setSelection(direction > 0 ? 0 : list.getCount() - 1);
        Ui.later(100);
        // For direction 1: down at y 400, then moves to 500, 600 and 700. For -1 the moves go 300,
        // 200, 100.
        for (int dy = 0; dy <= 300; dy += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, dy == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, 400 + direction * dy, 0));
        }
        Ui.later(100);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 400 + direction * 300, 0));
    }

    /** Taps row position of the popup list last shown. */
    static void pick(int position) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap((ListView) content.findViewById(R.id.lv_list), position);
    }

    /** Touches the list's row at position as a finger does (down, up), without running the looper. */
    static void press(ListView list, int position) {
        // The row must be on screen: child indexes count from the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 10 ms after the down, so it reads as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps id (0: none) on child, waits for it to finish and hands its result to parent, which started it. */
    static void back(Activity child, Activity parent, int id) {
        if (id != 0) click(child, id);
        Ui.waitFor(child::isFinishing);
        // The child's own intent stands for the request the parent made.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Ui.settle(300);
    }

    /** Taps the add cell of the screen's image grid (permissions allowed) and hands back the files as the picker's choice. */
    static void picked(Activity a, File... files) {
        // With the permissions granted, the add cell opens the picker without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AdapterView<?> grid = a.findViewById(R.id.gv_images);
        // The add cell is the grid's last item.
        tap(grid, grid.getCount() - 1);
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getPath());
        }
        // The picker returns its chosen paths in "outputList".
        shadowOf(a).receiveResult(new Intent(a, ImageSelectorActivity.class), Activity.RESULT_OK, new Intent().putExtra("outputList", paths));
    }

    static User user(String phone) {
        synchronized (Store.LOCK) {
            return Store.userByPhone(phone);
        }
    }

    static void wallet(String phone, double money) {
        synchronized (Store.LOCK) {
            Store.userByPhone(phone).wallet = money;
        }
    }

    static ProfessionDao professions() {
        return CollectionHelper.getInstance().getProfessionDao();
    }

    static JobResumeDao resumes() {
        return CollectionHelper.getInstance().getJobResumeDao();
    }

    static AdvisoryOrderDao consults() {
        return CollectionHelper.getInstance().getAdvisoryOrderDao();
    }

    static int code(Consumer<CallBackHandler> request) {
        return Ui.call(request).what;
    }

    /** A new user, logged in, who became an expert of type with price; nick, city and sex as given. */
    static String newExpert(String nick, long type, double price, long city, int sex) {
        // The caller stays logged in as the new expert.
        String phone = Ui.newUser();
        Ui.login(phone);
        synchronized (Store.LOCK) {
            User u = Store.userByPhone(phone);
            u.nick = nick;
            u.cityId = city;
            u.sex = sex;
        }
        Ui.call(h -> CollectionHelper.getInstance().getProfessionPeopleDao()
                .modifyProfessionPeopleInfo("婚姻#合同", nick + "的介绍", type, price, "次", h));
        return phone;
    }

    /** The records of a table of the stand-in, as JSON text. */
    static String table(String name) {
        synchronized (Store.LOCK) {
            return Store.table(name).values().toString();
        }
    }

    /** The logged-in user asks expert "问题"; returns the order number. */
    static String order(String expert) {
        return ((AdvisoryOrderResponse) Ui.call(h -> consults().submitOrder(user(expert).id, "问题", "", h)).obj).result.orderNumber;
    }

    /** The logged-in user pays the order by wallet. */
    static void pay(String order) {
        // Wallet payment takes two calls: the order is first turned into a transaction id, then
        // that transaction is paid.
        String tran = ((TranOrderResponse) Ui.call(h -> consults().payOrderForTran(order, h)).obj).result.tranOrderId;
        Ui.call(h -> CollectionHelper.getInstance().getTranDao().walletPayTran(tran, h));
    }
}
