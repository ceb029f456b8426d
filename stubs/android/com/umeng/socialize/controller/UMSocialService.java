// Stand-in for Umeng social (com.umeng.socialize): UMSocialService, the share / sign-in service. No platform is
// reached: sign-in reports cancelled unless a test has handed the platform an account
// (UMServiceFactory.setTestAccount), and a share always ends with a status other than 200 (not shared).
// Listeners are called on the main thread.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UMSocialService {

    /** Status of a share that did not reach the platform. */
    private static final int NOT_SHARED = 40000;
    /** Status of getPlatformInfo without an account. */
    private static final int NO_ACCOUNT = -101;

    /** platform -> {uid, info map}, set by UMServiceFactory.setTestAccount. */
    static final Map<SHARE_MEDIA, Object[]> accounts = new ConcurrentHashMap<SHARE_MEDIA, Object[]>();

    private final SocializeConfig config = new SocializeConfig();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * This and setShareMedia drop their argument here; the real service keeps it for the share.
     */
    public void setShareContent(String content) {
    }

    public void setShareMedia(UMediaObject media) {
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
                              final SocializeListeners.UMAuthListener listener) {
        final Object[] account = accounts.get(platform);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (account == null) {
                    listener.onCancel(platform);
                } else {
                    Bundle value = new Bundle();
                    value.putString("uid", (String) account[0]);
                    listener.onComplete(value, platform);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void getPlatformInfo(Context context, SHARE_MEDIA platform,
                                final SocializeListeners.UMDataListener listener) {
        final Object[] account = accounts.get(platform);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                if (account == null) {
                    listener.onComplete(NO_ACCOUNT, null);
                } else {
                    listener.onComplete(200, (Map<String, Object>) account[1]);
                }
            }
        });
    }

    public void postShare(Context context, final SHARE_MEDIA platform,
                          final SocializeListeners.SnsPostListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(platform, NOT_SHARED, null);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
