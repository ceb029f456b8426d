package com.pelvano.expertfavor.account;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvano.expertfavor.MainActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.Ui;
import com.pelvano.expertfavor.activity.SetTextActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.server.Store;
import stub.server.User;

/** Steps the account tests share: the screens as a user works them, and the stand-in's state. */
final class Steps {
    private Steps() {
    }

    /** The main screen as the app starts, once the user has allowed location, camera and storage. */
    static ActivityController<MainActivity> main() {
        grant();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.settle(500);
        return main;
    }

    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Every click is followed by settling, so work posted by the click runs before the next
        // step.
        Ui.settle(300);
    }

    /** Waits until the progress dialog last opened has closed (its request has come back). */
    static void done() {
        // If no dialog was ever shown, this also counts as done.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    static void toast(String text) {
        Ui.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks the row with this text in the popup list last shown. */
    static void pick(String text) {
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are compared to the text with equals; if none matches, the loop falls through
            // to an AssertionError instead of clicking nothing.
            if (text.equals(list.getItemAtPosition(i))) {
                // A real row view is passed so the item listener gets a view as it would from a
                // tap.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Ui.settle(300);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void back(Activity child, Activity parent) {
        // The child's own intent identifies the request, so the parent's onActivityResult receives
        // the request code it started with, along with the child's code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Ui.settle(300);
    }

    static void setText(Activity screen, int row, String text) {
        click(screen, row);
        SetTextActivity editor = Ui.next(SetTextActivity.class);
        type(editor, R.id.et_input, text);
        click(editor, R.id.tv_right);
        back(editor, screen);
    }

    /** Picks a picture (a blue PNG) in the image picker for the avatar and waits for its upload. */
    static void avatar(Activity screen, int id) throws Exception {
        // Permissions are granted again because this may run without main() having granted them.
        grant();
        click(screen, id);
        // This is the picker request the click started; it is needed to answer it below.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File png = File.createTempFile("head", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap head = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            head.eraseColor(Color.rgb(46, 155, 230));
            head.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's result is a list holding the one file path.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("outputList", new ArrayList<>(List.of(png.getPath()))));
        Ui.settle(100);
        done();
    }

    /** Runs a second of frames, so that Glide sizes its views and shows what it loaded. */
    static void frames() {
        for (int i = 0; i < 20; i++) {
            Ui.later(50);
            Ui.settle(50);
        }
    }

    /** A 6-digit code that is not the one sent. */
    static String wrong(String code) {
        // Whichever code was sent, the result differs from it: 000000 gives 111111, and anything
        // else gives 000000.
        return "000000".equals(code) ? "111111" : "000000";
    }

    static User user(long id) {
        // The server writes users under this lock, so reads take it as well.
        synchronized (Store.LOCK) {
            return Store.user(id);
        }
    }
}
