// Stand-in for Umeng update (com.umeng.update): UmengUpdateAgent, the update check; there is never an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    public static void update(Context context) {
    }
}
