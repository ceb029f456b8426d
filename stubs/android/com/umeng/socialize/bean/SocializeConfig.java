// Stand-in for Umeng social (com.umeng.socialize): SocializeConfig, what UMSocialService.getConfig() gives.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    /**
     * The handler is ignored here; the real config registers it.
     */
    public void setSsoHandler(UMSsoHandler handler) {
    }

    public void cleanListeners() {
    }
}
