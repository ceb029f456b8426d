// Stand-in for WeChat pay (com.tencent.mm.sdk): WXAPIFactory, makes the IWXAPI.
// Test hook: setTestPaid(true) makes the next payments answer paid (errCode 0); the default is cancelled (-2).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    static volatile boolean paid;

    /**
     * appId is ignored here; the real factory uses it.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI(context);
    }

    /** For tests only: whether a payment is answered paid. */
    public static void setTestPaid(boolean paid) {
        WXAPIFactory.paid = paid;
    }
}
