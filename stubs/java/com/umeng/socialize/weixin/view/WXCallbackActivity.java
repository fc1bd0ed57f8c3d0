// Stand-in for Umeng's (share and sign-in service) WeChat callback screen, which WeChat answers a
// share or sign-in through: there is no WeChat here, so it closes once started.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
