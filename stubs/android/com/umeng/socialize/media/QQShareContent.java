// Stand-in for Umeng social (com.umeng.socialize): QQShareContent, a share on QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
