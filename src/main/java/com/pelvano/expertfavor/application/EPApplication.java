/*
 * Runs process-wide setup when the application starts and holds static state that other screens
 * share. That state is this instance, the app version name, the profession type list, an in-memory
 * chat message map and a tone generator for message alerts. onCreate records the instance and
 * version name, initialises city data and relaxes the main-thread policy. The tone generator is
 * made only when the first sound plays.
 */
package com.pelvano.expertfavor.application;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.StrictMode;

import com.pelvano.application.YiMiApplication;
import com.pelvano.expertfavor.activity.CityActivity;
import com.pelvano.expertfavor.model.OneMessages;
import com.pelvano.expertfavor.model.ProfessionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用入口
 */
public class EPApplication extends YiMiApplication {
    /**
     * Set in onCreate, so it is null before the application has been created.
     */
    public static EPApplication rmApplication;
    /**
     * 版本名称，随每个请求发送
     */
    public static String versionName;
    /**
     * 专业类型，首页加载后填充
     */
    public static List<ProfessionType> professionTypeList = new ArrayList<>();
    /**
     * 内存中的聊天消息，键如 "friend42"；Smack 线程也会写入
     */
    public static Map<String, OneMessages> AllMessageMapData = new ConcurrentHashMap<>();

    private static ToneGenerator toneGenerator;

    @Override
    public void onCreate() {
        super.onCreate();
        rmApplication = this;
        // City data is set up once, from the application context, before any activity starts.
        CityActivity.initCities(this);
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // XMPP 连接与登录在主线程上调用
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    /**
     * 新消息提示音
     */
    public static void appSound(Context context) {
        // Created on the first call and reused for each later one.
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
        // Plays the acknowledgement tone for 200 ms on the notification stream at maximum volume.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 200);
    }
}
