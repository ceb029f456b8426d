// Stand-in for Umeng social (com.umeng.socialize): UMSsoHandler, a platform's sign-in handler; adding it
// to the SDK does nothing here.
package com.umeng.socialize.sso;

public class UMSsoHandler {

    public void addToSocialSDK() {
    }
}
