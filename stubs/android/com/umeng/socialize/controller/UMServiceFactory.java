// Stand-in for Umeng social (com.umeng.socialize): UMServiceFactory, one UMSocialService per descriptor.
// Test hook: setTestAccount(platform, uid, info) hands the sign-in a platform account (null uid takes it away).
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

    private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = services.get(descriptor);
        if (service == null) {
            service = new UMSocialService();
            services.put(descriptor, service);
        }
        return service;
    }

    /** For tests: signing in on platform gives uid, and getPlatformInfo gives info. A null uid removes the account. */
    public static void setTestAccount(SHARE_MEDIA platform, String uid, Map<String, Object> info) {
        if (uid == null) {
            UMSocialService.accounts.remove(platform);
        } else {
            UMSocialService.accounts.put(platform, new Object[]{uid, info});
        }
    }
}
