package com.pelvano.application;

import android.app.Application;

import com.lidroid.xutils.BitmapUtils;

/**
 * Application base: holds the shared image loader.
 */
public class YiMiApplication extends Application {

    public static BitmapUtils bitmapUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so displayForCallBack can rely on this.
        bitmapUtils = new BitmapUtils(this);
    }
}
