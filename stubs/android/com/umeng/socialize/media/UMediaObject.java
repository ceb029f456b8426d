// Stand-in for Umeng social (com.umeng.socialize): UMediaObject, what UMSocialService.setShareMedia takes
// (an image or a platform's share content).
package com.umeng.socialize.media;

public interface UMediaObject {
}
