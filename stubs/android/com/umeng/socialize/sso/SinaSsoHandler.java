// Stand-in for Umeng social (com.umeng.socialize): SinaSsoHandler, the Sina Weibo handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
