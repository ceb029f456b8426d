package com.pelvano.expertfavor.question;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.MainActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.Ui;
import com.pelvano.expertfavor.activity.RequirementDetailActivity;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.dao.ProfessionDao;
import com.pelvano.expertfavor.response.QuestionResponse;
import com.pelvano.expertfavor.response.TranOrderResponse;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.view.ImageSelectorActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import stub.server.QuestionApi;
import stub.server.Store;
import stub.server.User;

/** Steps the question tests share: users, questions, and the screens as a user works them. */
final class Steps {
    static final ProfessionDao DAO = CollectionHelper.getInstance().getProfessionDao();
    /**
     * The profession type for each phone, filled by user(). login() reads it, so only phones made
     * by user() log in through here.
     */
    private static final Map<String, Long> TYPES = new HashMap<>();

    private Steps() {
    }

    /** A new user with a nick; type > 0 makes them an expert of that type (through the expert profile endpoint). */
    static String user(String nick, long type) {
        String phone = Ui.newUser();
        synchronized (Store.LOCK) {
            // This runs under Store.LOCK because the server reads the store from its own threads.
            Store.userByPhone(phone).nick = nick;
        }
        // This is recorded before login() below, which reads it.
        TYPES.put(phone, type);
        if (type > 0) {
            // The profile call acts as the logged-in user, so the new expert logs in first.
            login(phone);
            Ui.call(h -> CollectionHelper.getInstance().getProfessionPeopleDao().modifyProfessionPeopleInfo("a#b", nick, type, 10, "次", h));
        }
        return phone;
    }

    /** Logs in on the login screen; the stored profession type is the expert's own, as the me tab stores it. */
    static User login(String phone) {
        Ui.login(phone);
        // This is written at every login, so one user's type never carries over to the next.
        // Non-experts store 0.
        PreferenceUtil.saveLongValue(RuntimeEnvironment.getApplication(), "professionTypeId", TYPES.get(phone));
        synchronized (Store.LOCK) {
            return Store.userByPhone(phone);
        }
    }

    /** Publishes a question as the logged-in user (3 days); a bounty is paid from the wallet. */
    static long ask(String title, long type, double bounty) {
        QuestionResponse r = (QuestionResponse) Ui.call(h -> DAO.publishQuestion(title, title + "？", "", type, bounty, 3, 0, h)).obj;
        long id = r.result.professionQuestionId;
        if (bounty > 0) {
            // The wallet is credited with exactly the bounty and then pays it, so asking never
            // changes a balance a test asserts. From 0, adding 8 and paying 8 leaves 0.
            TranOrderResponse order = (TranOrderResponse) Ui.call(h -> DAO.payQuestionForTran(id, h)).obj;
            synchronized (Store.LOCK) {
                Store.user(BaseActivity.userId).wallet += bounty;
            }
            Ui.call(h -> CollectionHelper.getInstance().getTranDao().walletPayTran(order.result.tranOrderId, h));
        }
        return id;
    }

    static int answer(long id, String text) {
        return Ui.call(h -> DAO.publishAnswer(id, text, "", h)).what;
    }

    /** Moves the question's clock past its current deadline (seen at the next read). */
    static void expire(long id) {
        synchronized (Store.LOCK) {
            // One millisecond ago is strictly past the deadline. A second call, after the question
            // has moved on, ends its next stage.
            q(id).deadline = System.currentTimeMillis() - 1;
        }
    }

    /**
     * This returns the live object. Change it only while holding Store.LOCK.
     */
    static QuestionApi.Question q(long id) {
        synchronized (Store.LOCK) {
            return QuestionApi.questions.get(id);
        }
    }

    /** The id of the logged-in user's newest question. */
    static long mine() {
        synchronized (Store.LOCK) {
            // The highest id among the user's questions, or 0 when they have none.
            return QuestionApi.questions.values().stream().filter(q -> q.publisher.id == BaseActivity.userId).mapToLong(q -> q.id).max().orElse(0);
        }
    }

    static MainActivity home() {
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        // This returns only once the profession types have loaded.
        Ui.waitFor(() -> !EPApplication.professionTypeList.isEmpty());
        return main;
    }

    static RequirementDetailActivity detail(long id) {
        RequirementDetailActivity a = Ui.start(RequirementDetailActivity.class, new Intent().putExtra("questionId", id));
        // layout_main turns visible once the question has loaded, and the settle lets the lists
        // draw.
        Ui.waitFor(() -> a.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
        Ui.settle(300);
        return a;
    }

    static View row(Activity a, int list, int position) {
        // getChildAt counts visible rows, so position matches the adapter position only while the
        // list is at its top.
        return ((ListView) a.findViewById(list)).getChildAt(position);
    }

    static void tap(Activity a, int list, int position) {
        ((AdapterView<?>) a.findViewById(list)).performItemClick(null, position, position);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills the publish form: title, content, type (first), end time (3天). */
    static void fillForm(Activity a, String title) {
        type(a, R.id.et_title, title);
        type(a, R.id.et_content, title + "，请专家解答");
        a.findViewById(R.id.layout_requirement_type).performClick();
        pick(0);
        a.findViewById(R.id.layout_end_time).performClick();
        pick(1);
    }

    /** Taps row position of the list popup (StringListPW / DropDownPW) last shown. */
    static void pick(int position) {
        // This reads only the latest popup, so it must directly follow the click that opened it.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_list);
        list.performItemClick(null, position, position);
        Ui.settle(300);
    }

    /** Allows the permissions the activity asked for in the system's dialog, puts n pictures on the device,
     *  ticks them in the picker and hands its result back. */
    static void pickImages(Activity from, int n) throws Exception {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // This drops the activity that the permission request started, so Ui.next below finds the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // A result of 0 is PackageManager.PERMISSION_GRANTED, here for both permissions.
        from.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            // Each picture gets a different red so the files differ. For example, i = 1 gives
            // 0xff8060c0.
            b.eraseColor(0xff2060c0 + 0x600000 * i);
            // nanoTime gives every file a new name, so no earlier picture is overwritten.
            try (FileOutputStream out = new FileOutputStream(new File(dir, System.nanoTime() + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ImageSelectorActivity picker = Ui.next(ImageSelectorActivity.class);
        for (int i = 0; i < n; i++) {
            tap(picker, R.id.gv_image_selector, i);
        }
        picker.findViewById(R.id.tv_image_selector_done).performClick();
        back(picker, from);
    }

    /** Taps the add cell of the screen's image grid (permissions allowed) and hands back the files as the picker's choice. */
    static void picked(Activity a, File... files) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The add cell is the grid's last cell.
        tap(a, R.id.gv_images, ((AdapterView<?>) a.findViewById(R.id.gv_images)).getCount() - 1);
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getPath());
        }
        // receiveResult pairs the result with the request through this intent's component, so the
        // tap above must have started the picker for a result.
        shadowOf(a).receiveResult(new Intent(a, ImageSelectorActivity.class), Activity.RESULT_OK, new Intent().putExtra("outputList", paths));
    }

    /** Hands child's result back to the screen that started it for a result. */
    static void back(Activity child, Activity parent) {
        // The child's own intent tells which of the parent's requests this result answers.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Ui.settle(300);
    }
}
