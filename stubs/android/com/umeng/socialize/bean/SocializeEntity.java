// Stand-in for Umeng social (com.umeng.socialize): SocializeEntity, handed to SnsPostListener.onComplete.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
