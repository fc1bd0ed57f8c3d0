/*
 * Empty subclass that puts the Umeng WeChat callback activity into this wxapi package.
 */
package com.ralsanex.wcdzz.coolpad.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
