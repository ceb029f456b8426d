// Stand-in for Getui push (com.igexin.sdk): PushManager. No push service is reached: initialize registers
// nothing and a message receipt is not sent.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
    }

    /** Returns whether the receipt was sent: never, here. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
