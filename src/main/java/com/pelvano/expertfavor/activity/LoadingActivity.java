/*
 * Splash screen shown at launch: it restores the saved login values into BaseActivity's static
 * fields and asks the server for a start image. It then moves on to MainActivity. The move happens
 * after a delay driven by a Timer and the shared Handler, or at once when the skip button is
 * tapped. The skip button is only made visible when a start image falls inside its time window.
 */
package com.pelvano.expertfavor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.MainActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.response.ImageOfBestNewResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.GetTime;
import com.pelvano.utils.PreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 开屏加载界面
 */
@ContentView(R.layout.activity_loading)
public class LoadingActivity extends Activity {
    @ViewInject(R.id.iv_load)
    ImageView loadImage;
    @ViewInject(R.id.btn_next)
    TextView btnNext;
    /**
     * Static, so it is created once when the class loads and is shared by every instance. The
     * Timer thread only posts to it, and the runnable runs on the handler's looper.
     */
    static Handler handler = new Handler();
    /**
     * Set by timerRun, which onCreate calls, so it is non-null by the time onDestroy runs.
     */
    private Timer timer = null;

    /**
     * This runnable opens MainActivity and closes the splash screen. It is shared by the timer
     * path and removed in next() and onDestroy(), so the app is not opened twice, nor after the
     * user left the splash.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            startActivity(new Intent(LoadingActivity.this, MainActivity.class));
            LoadingActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // These reads happen before the timer starts, so MainActivity and later screens find the
        // saved login already in BaseActivity's static fields.
        BaseActivity.userId = PreferenceUtil.readLongValue(this, "userId");//获取登录后存储的用户id
        BaseActivity.sessionId = PreferenceUtil.readStringValue(this, "sessionId");//获取登录后存储的sessionId
        BaseActivity.userJid = PreferenceUtil.readStringValue(this, "userJid");//获取用户的唯一标示作为连接消息服务器用户id
        //定时
        timerRun(runnable, 4000);
        //获取加载图片
        getLoadingImage();

    }

    @OnClick(R.id.btn_next)
    void next(View view) {
        // cancel stops a TimerTask that has not fired yet, within about the first second.
        // removeCallbacks drops the runnable if the task has already posted it. Together they keep
        // the timer path from starting MainActivity a second time.
        if (timer != null) {
            timer.cancel();
            handler.removeCallbacks(runnable);
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash (back) drops the pending switch to the main screen.
        timer.cancel();
        handler.removeCallbacks(runnable);
    }

    /**
     * 延时时间
     *
     * @param runnable 任务
     * @param delay    延时
     */
    public void timerRun(final Runnable runnable, final int delay) {
        timer = new Timer();
        // Two delays add up. The TimerTask fires after 1000 ms on the Timer's thread and then
        // posts the runnable with the given delay, so with 4000 from onCreate MainActivity opens
        // about 5000 ms after the splash starts.
        timer.schedule(new TimerTask() {
            public void run() {
                handler.postDelayed(runnable, delay);
            }
        }, 1000);
    }

    /**
     * 加载手机启动页面图片
     */
    private void getLoadingImage() {
        CollectionHelper.getInstance().getManagerDao()
                .startImageOfBestNew(new CallBackHandler(this) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                ImageOfBestNewResponse loadingImageResponse = (ImageOfBestNewResponse) msg.obj;

                                // The image is used only if the current time lies between the
                                // server's start and end times. Otherwise nothing on screen
                                // changes, and the skip button keeps the visibility the layout
                                // gave it.
                                boolean show = GetTime.isBetween(loadingImageResponse.result.startTime, loadingImageResponse.result.endTime);

                                if (show) {
                                    // Glide is given the application context, and
                                    // DiskCacheStrategy.ALL keeps both the downloaded and the
                                    // resized image on disk for later launches.
                                    Glide.with(getApplicationContext())
                                            .load(loadingImageResponse.result.imageUrl)
                                            .centerCrop()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(loadImage);
                                    btnNext.setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                    }
                });
    }
}
