// Stand-in for xUtils 2 (com.lidroid.xutils): BitmapUtils, loading an image URL into a view. The loading and
// caching are handed to Glide 3.7 (as a bitmap, on the application context); the bitmap is then set on the view,
// or given to the caller's BitmapLoadCallBack, on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.cache.MD5FileNameGenerator;

import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

    private final Context context;
    private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;
    /** The load last started for each view, cancelled when the view is given another URL. */
    private final Map<View, Target<Bitmap>> loads = new WeakHashMap<View, Target<Bitmap>>();

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The disk cache path and memory cache size are Glide's own here. */
    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
        this(context);
    }

    public void configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
    }

    public void configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
    }

    /**
     * The generator is ignored; Glide names its own cache files.
     */
    public void configDiskCacheFileNameGenerator(MD5FileNameGenerator generator) {
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        displayConfig.setBitmapConfig(config);
    }

    /** Glide runs its own thread pool. */
    public void configThreadPoolSize(int size) {
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        Target<Bitmap> previous = loads.remove(container);
        if (previous != null) {
            Glide.clear(previous);
        }
        final BitmapLoadCallBack<T> listener = callBack != null ? callBack : new BitmapLoadCallBack<T>() {
            @Override
            public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                        BitmapLoadFrom from) {
                setBitmap(container, bitmap);
            }

            @Override
            public void onLoadFailed(T container, String uri, Drawable drawable) {
            }
        };
        Target<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                loads.remove(container);
                listener.onLoadCompleted(container, uri, bitmap, displayConfig, BitmapLoadFrom.URI);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                loads.remove(container);
                listener.onLoadFailed(container, uri, errorDrawable);
            }
        };
        loads.put(container, target);
        Glide.with(context).load(uri).asBitmap()
                .format(displayConfig.getBitmapConfig() == Bitmap.Config.RGB_565
                        ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888)
                .skipMemoryCache(!memoryCacheEnabled)
                .diskCacheStrategy(diskCacheEnabled ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                .into(target);
    }
}
