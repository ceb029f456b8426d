// Stand-in for Alipay (com.alipay.sdk.app): PayTask, billing that answers unpaid. pay() does not reach Alipay and
// returns the cancelled answer (resultStatus 6001) unless a test called PayTask.setTestPaid(true) (then 9000).
// A paid answer first posts Alipay's payment notice (out_trade_no, total_fee, trade_status=TRADE_SUCCESS) to the
// notify_url named in the order info, as Alipay's server would.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static volatile boolean paid;

    /**
     * The activity is ignored in this stub. The real PayTask uses it to show Alipay's payment
     * screen.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: whether a payment is answered paid. */
    public static void setTestPaid(boolean paid) {
        PayTask.paid = paid;
    }

    public String pay(String orderInfo) {
        if (paid) {
            notice(orderInfo);
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }

    private static void notice(String orderInfo) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(("out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
                        + "&total_fee=" + URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8")
                        + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
            }
            http.getResponseCode();
            http.disconnect();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String field(String orderInfo, String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=\"([^\"]*)\"").matcher(orderInfo);
        return m.find() ? m.group(1) : "";
    }
}
