// Stand-in for Umeng social (com.umeng.socialize): UMImage, a share image from a URL or a resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
