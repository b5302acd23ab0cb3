/*
 * Extends the Umeng WeChat callback activity without adding or overriding any behaviour.
 */
package com.quatazo.lb2.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
