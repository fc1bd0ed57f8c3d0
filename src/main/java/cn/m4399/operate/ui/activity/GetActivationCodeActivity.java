package cn.m4399.operate.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.CustomWebListener;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * The page where a player gets an activation code. The page hands the code over through its
 * JavaScript interface "activation" (onCode), and the code goes back to the caller as "qrCode".
 */
public class GetActivationCodeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("m4399_ope_fragment_container"));
        CustomWebFragment page = new CustomWebFragment();
        page.setPendingUrl(ApiUrls.ACTIVATION_CODE_URL);
        page.setLeftTitle(ResourceUtils.getString("m4399_ope_activation_get_code"));
        page.setContainerId(ResourceUtils.getId("framelayout"));
        page.setListener(new CustomWebListener());
        // Gives the page's script access to this activity's @JavascriptInterface methods as
        // "activation". Only onCode is annotated here.
        page.addJsInterface(this, "activation");
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceUtils.getId("framelayout"), page)
                .commitAllowingStateLoss();
    }

    /**
     * The WebView calls this from a background thread, not the UI thread, so setting the result
     * and finishing are posted to the UI thread.
     */
    @JavascriptInterface
    public void onCode(final String code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK, new Intent().putExtra("qrCode", code));
                finish();
            }
        });
    }
}
