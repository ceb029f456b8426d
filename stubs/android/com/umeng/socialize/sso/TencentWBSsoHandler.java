// Stand-in for Umeng social (com.umeng.socialize): TencentWBSsoHandler, the Tencent Weibo handler.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
