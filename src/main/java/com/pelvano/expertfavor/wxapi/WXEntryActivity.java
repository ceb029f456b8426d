/*
 * Activity that receives WeChat callbacks; all of its behaviour comes from the Umeng
 * WXCallbackActivity it extends.
 */
package com.pelvano.expertfavor.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
