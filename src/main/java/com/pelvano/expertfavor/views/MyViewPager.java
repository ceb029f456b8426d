/*
 * A ViewPager that ignores all touch input, so its page can only change through code such as
 * setCurrentItem.
 */
package com.pelvano.expertfavor.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主界面的页容器：不能滑动翻页，只由底部栏切换，使标题栏与页面保持一致
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false never steals touches from child views, so controls inside each page
        // still get their events.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false drops swipe gestures that reach the pager, so dragging never turns a
        // page.
        return false;
    }
}
