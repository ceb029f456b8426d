// Stand-in for Umeng social (com.umeng.socialize): QZoneShareContent, a share on QZone.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
