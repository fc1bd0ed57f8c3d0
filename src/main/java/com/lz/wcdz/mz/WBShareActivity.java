/*
 * Empty subclass that puts the Umeng Weibo share callback activity into this package.
 */
package com.lz.wcdz.mz;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
