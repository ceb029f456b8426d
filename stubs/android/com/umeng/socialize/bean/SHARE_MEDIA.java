// Stand-in for Umeng social (com.umeng.socialize): SHARE_MEDIA, the platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, QZONE, TENCENT, SINA
}
