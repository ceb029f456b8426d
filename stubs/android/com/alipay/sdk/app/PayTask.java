// Stand-in for Alipay (com.alipay.sdk.app): PayTask, billing that answers unpaid. pay() does not reach Alipay and
// returns the cancelled answer (resultStatus 6001) unless a test called PayTask.setTestPaid(true) (then 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether a payment is answered paid. */
    public static void setTestPaid(boolean paid) {
        PayTask.paid = paid;
    }

    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
