// Stand-in for Umeng social (com.umeng.socialize): CircleShareContent, a share on WeChat Moments.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
