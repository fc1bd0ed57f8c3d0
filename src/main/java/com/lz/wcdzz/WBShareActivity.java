/*
 * Subclasses Umeng's WBShareCallBackActivity unchanged, inheriting all of its callback handling.
 */
package com.lz.wcdzz;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
