package com.pelvano.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.pelvano.application.YiMiApplication;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;

/**
 * Base of every screen: holds the session (userId, sessionId, userJid), the activity in front
 * (context), the screen width (W) and the share controller.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate and again in onResume, so it follows the activity in front. getAudioFile and
     * getSurfaceFile resolve their directories through it.
     */
    public static Context context;
    public static long userId;
    public static String sessionId;
    public static String userJid;
    /** Screen width in px. */
    public static int W;
    public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    private static ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Read on each onCreate. For example, it is 1080 on a 1080×1920 portrait display.
        W = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again here because another screen's onCreate may have replaced it while this one was
        // behind.
        context = this;
    }

    /**
     * Click of the title bar's right button; screens that show it override this.
     */
    protected void onRightClick(View v) {
    }

    /**
     * android:onClick of the title bar's back button.
     */
    public void back(View v) {
        finish();
    }

    /**
     * Hides the soft keyboard shown for the given view.
     */
    public void closeImplicit(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void startProgress(Context ctx) {
        // Closes any open dialog first so only one is held. Otherwise the old one would stay on
        // screen with no reference left to dismiss it.
        cancleProgress();
        progressDialog = ProgressDialog.show(ctx, null, "请稍候...");
    }

    public static void cancleProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * A new file for a voice message (recorded or downloaded).
     */
    public static File getAudioFile() {
        // The name is the current time in ms, for example 1500000000000.amr. Two calls in the same
        // ms return the same path.
        return new File(context.getExternalFilesDir("audio"), System.currentTimeMillis() + ".amr");
    }

    /**
     * A new file for a video message (recorded or downloaded).
     */
    public static File getSurfaceFile() {
        return new File(context.getExternalFilesDir("video"), System.currentTimeMillis() + ".mp4");
    }

    /**
     * The account part of a JID: "42@host" gives "42".
     */
    public static String getUserName(String jid) {
        // Without an '@' this returns the whole string. A null jid throws.
        return jid.split("@")[0];
    }

    /**
     * Returns an ARGB_8888 copy the size of the input, with the corners cut to radius pixels and
     * left transparent.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Draws the mask first: opaque inside the rounded rect, transparent at the corners.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
        // SRC_IN keeps bitmap pixels only where the mask is opaque. This works only if the mask is
        // already drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * Loads the url into the view with rounded corners of the given radius (px).
     */
    public static void displayForCallBack(ImageView imageView, String url, final float radius) {
        YiMiApplication.bitmapUtils.display(imageView, url, new BitmapLoadCallBack<View>() {
            // The radius is cut to an int before use, so 7.9 gives 7 px.
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                        BitmapDisplayConfig config, BitmapLoadFrom from) {
                ((ImageView) container).setImageBitmap(toRoundCorner(bitmap, (int) radius));
            }

            // On failure the view is left as it was.
            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
            }
        });
    }
}
