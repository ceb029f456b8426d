// Stand-in for Umeng social (com.umeng.socialize): WeiXinShareContent, a share on WeChat.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
