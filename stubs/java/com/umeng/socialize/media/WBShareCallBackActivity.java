// Stand-in for Umeng's (share and sign-in service) Weibo callback screen, which Weibo answers a
// share through: there is no Weibo here, so it closes once started.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
