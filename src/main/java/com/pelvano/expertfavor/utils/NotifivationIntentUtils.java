/*
 * Turns a notification's JSON payload into an Intent aimed at a screen class named in the payload.
 * The class is looked up by name under the app's activity package. Values from the string, int and
 * long groups are then copied in as typed extras.
 */
package com.pelvano.expertfavor.utils;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 推送通知点开后的页面。custom_content.Activity 形如
 * {"activity":"ConsultListActivity","string":{"orderNumber":"123"},"int":{"type":1},"long":{...}}：
 * activity 为 com.pelvano.expertfavor.activity 下的类名，string/int/long 中的键值按该类型放入 Intent
 */
public class NotifivationIntentUtils {

    public static Intent getIntent(Context context, JSONObject activity) throws ClassNotFoundException {
        // Class.forName throws ClassNotFoundException when the name does not resolve. That
        // exception goes to the caller, and no Intent is returned.
        Intent intent = new Intent(context, Class.forName("com.pelvano.expertfavor.activity."
                + activity.optString("activity")));
        // Groups are read in the order string, int, long, and a missing group is skipped. If one
        // key appears in more than one group, the later group's putExtra replaces the earlier
        // value.
        for (String type : new String[]{"string", "int", "long"}) {
            JSONObject extras = activity.optJSONObject(type);
            if (extras == null) {
                continue;
            }
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The group name picks the extra's type. With
                // {"string":{"orderNumber":"123"},"int":{"type":1}}, orderNumber becomes a String
                // extra "123" and type an int extra 1. A value that is not a number gives 0
                // through optInt or optLong.
                if (type.equals("string")) {
                    intent.putExtra(key, extras.optString(key));
                } else if (type.equals("int")) {
                    intent.putExtra(key, extras.optInt(key));
                } else {
                    intent.putExtra(key, extras.optLong(key));
                }
            }
        }
        return intent;
    }
}
