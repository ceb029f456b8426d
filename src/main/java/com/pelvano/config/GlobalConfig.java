package com.pelvano.config;

/**
 * Share keys; the app's config class (named by R.string.global_config) extends this.
 */
public class GlobalConfig {

    /**
     * Each method returns a literal. The app's config subclass overrides them with its own keys.
     */
    public String WX_XIN_APP_ID() {
        return "YOUR_WX_APP_ID";
    }

    public String WX_XIN_APP_SECRET() {
        return "YOUR_WX_APP_SECRET";
    }

    public String QQ_APP_ID() {
        return "YOUR_QQ_APP_ID";
    }

    public String QQ_APP_SECRET() {
        return "YOUR_QQ_APP_KEY";
    }
}
