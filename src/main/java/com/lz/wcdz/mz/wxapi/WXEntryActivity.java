/*
 * Empty subclass that puts the Umeng WeChat callback activity into this wxapi package.
 */
package com.lz.wcdz.mz.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
