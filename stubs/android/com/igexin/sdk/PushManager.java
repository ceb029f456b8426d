// Stand-in for Getui push (com.igexin.sdk): PushManager. No push service is reached: initialize hands the app's
// receiver a client id as the SDK does (broadcast com.igexin.sdk.action.<PUSH_APPID>, action 10002), and a message
// receipt is not sent.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    /** Registers this install; its client id is the same on every start. */
    public void initialize(Context context) {
        try {
            String appId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("PUSH_APPID");
            String clientId = UUID.nameUUIDFromBytes((appId + context.getPackageName()).getBytes()).toString().replace("-", "");
            context.sendBroadcast(new Intent("com.igexin.sdk.action." + appId).setPackage(context.getPackageName())
                    .putExtra("action", 10002).putExtra("clientid", clientId));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns whether the receipt was sent: never, here. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
