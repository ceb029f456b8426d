/*
 * Runs the countdown by having a Timer on a background thread post each tick to the main thread.
 * tick() updates the label and stops the timer when under a second remains. When the view leaves
 * its window mid-count, the remaining time and the moment it left are saved in a static map keyed
 * by the context's class name. onCreate reads that entry back and resumes. The map is shared by
 * every TimeButton in the process.
 */
package com.pelvano.expertfavor.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取验证码的倒计时按钮
 * 调用方先 initTimer()，再显示首个读数、禁用按钮并 timer.schedule(timerTask, 0, 1000)；
 * 每秒显示剩余秒数 + textafter，到 0 后恢复 textbefore 并重新可点
 */
public class TimeButton extends Button {

    /** 按页面类名记下离开时仍在倒计时的剩余毫秒与离开时刻，再进该页面时接着计 */
    private static Map<String, long[]> leftTimes = new HashMap<>();

    /**
     * Milliseconds still to count; each tick takes off 1000.
     */
    public long time;
    public String textafter;
    private String textbefore;
    private long length;
    public Timer timer;
    public TimerTask timerTask;

    /**
     * Tied to the main looper because Timer tasks run on their own thread and views must be
     * updated on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle bundle) {
        long[] left = leftTimes.remove(getContext().getClass().getName());
        // Takes off the time spent away. For example, 40000 ms saved, then a return 15000 ms
        // later, gives rest 25000, so the first reading is 25.
        long rest = left == null ? 0 : left[0] - (System.currentTimeMillis() - left[1]);
        // Less than one second left is treated as finished, and the button keeps its normal state.
        if (rest >= 1000) {
            initTimer();
            time = rest;
            setEnabled(false);
            timer.schedule(timerTask, 0, 1000);
        }
    }

    public TimeButton setTextAfter(String textafter) {
        this.textafter = textafter;
        return this;
    }

    public TimeButton setTextBefore(String textbefore) {
        this.textbefore = textbefore;
        setText(textbefore);
        return this;
    }

    public TimeButton setLength(long length) {
        this.length = length;
        return this;
    }

    /**
     * Cancels any running timer first, so calling this again restarts rather than running two
     * timers. The schedule call is left to the caller.
     */
    public void initTimer() {
        clearTimer();
        time = length;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tick();
                    }
                });
            }
        };
    }

    private void tick() {
        // For a length of 60000, readings go 60 down to 1. The tick after that, about 60 s after
        // the start, finds time 0 and restores the button.
        if (time < 1000) {
            clearTimer();
            setText(textbefore);
            setEnabled(true);
            return;
        }
        // The displayed value is whole seconds, so time 25500 shows 25 and then drops to 24500.
        setText(time / 1000 + textafter);
        time -= 1000;
    }

    private void clearTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            // Saved only while a timer exists, meaning a countdown is in progress. The pair is
            // remaining ms and the current time, which onCreate uses to work out the elapsed time.
            leftTimes.put(getContext().getClass().getName(), new long[]{time, System.currentTimeMillis()});
            clearTimer();
        }
    }
}
