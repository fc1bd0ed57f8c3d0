package cn.m4399.operate.control.onekey.wo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.onekey.OneKeyLoginManager;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Shows an agreement page; the intent gives the string resource that holds its address.
 */
public class WoPrivacyContentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the Wo provider as the current session with its UI model already set, as
        // PrivacyAgreementDialog does.
        WoLoginProvider provider = (WoLoginProvider) OneKeyLoginManager.getInstance().getSession();
        setContentView(provider.getUiModel().privacyContentActivityLayout());
        findViewById(ResourceUtils.getId("ct_account_webview_return")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra is a string resource id, not an address; it must be set, because the default 0
        // names no resource.
        int privacyUrlKey = getIntent().getIntExtra("WoPrivacyContentActivity.KEY_PRIVACY_URL", 0);
        ((WebView) findViewById(ResourceUtils.getId("ct_account_webview"))).loadUrl(getString(privacyUrlKey));
    }
}
