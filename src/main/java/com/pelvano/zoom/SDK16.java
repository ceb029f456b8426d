/*
 * Runs the given action on the view's next animation frame using the API 16 postOnAnimation call.
 */
package com.pelvano.zoom;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View v, Runnable action) {
        v.postOnAnimation(action);
    }
}
