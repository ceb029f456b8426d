// Stand-in for Umeng social (com.umeng.socialize): BaseShareContent, text, title, link and image of a share on
// one platform (kept nowhere, as nothing is shared).
package com.umeng.socialize.media;

public class BaseShareContent implements UMediaObject {

    public void setShareContent(String shareContent) {
    }

    public void setTitle(String title) {
    }

    public void setTargetUrl(String targetUrl) {
    }

    public void setShareImage(UMImage shareImage) {
    }
}
