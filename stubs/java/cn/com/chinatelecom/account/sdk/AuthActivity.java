/*
 * Stand-in for the Telecom one-key login SDK's auth page (not served): shows the page config's
 * layout with the masked number; login needs the privacy box ticked or the privacy dialog agreed;
 * return and back end with 80200, "other way" with 80201.
 */
package cn.com.chinatelecom.account.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class AuthActivity extends Activity {
    private AuthPageConfig page;
    private boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CtAuth auth = CtAuth.getInstance();
        page = auth.pageConfig;
        AuthViewConfig view = auth.viewConfig;
        setContentView(page.layout);
        int[] ids = page.viewIds;
        ((TextView) findViewById(ids[1])).setText(auth.maskedPhone());
        ((TextView) findViewById(ids[2])).setText("天翼账号提供认证服务");
        ((TextView) findViewById(ids[8])).setText(view.privacyText);
        if (view.logo != 0) {
            ((ImageView) findViewById(view.logoView)).setImageResource(view.logo);
        }
        findViewById(ids[0]).setOnClickListener(v -> end(80200, "cancel"));
        findViewById(ids[6]).setOnClickListener(v -> end(80201, "other login way"));
        findViewById(ids[3]).setOnClickListener(v -> {
            if (((CheckBox) findViewById(ids[7])).isChecked()) {
                end(0, "success");
            } else {
                showPrivacyDialog(view);
            }
        });
        for (int i = 0; i < 3; i++) {
            View extend = page.extendViews[i] == 0 ? null : findViewById(page.extendViews[i]);
            if (extend != null) {
                extend.setOnClickListener(page.extendListeners[i]);
            }
        }
    }

    @Override
    public void onBackPressed() {
        end(80200, "cancel");
    }

    private void showPrivacyDialog(AuthViewConfig view) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(page.dialogLayout);
        ((TextView) dialog.findViewById(page.dialogIds[0])).setText(view.dialogPrivacyText);
        dialog.findViewById(page.dialogIds[1]).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(page.dialogIds[2]).setOnClickListener(v -> {
            dialog.dismiss();
            end(0, "success");
        });
        dialog.show();
    }

    private void end(int code, String message) {
        if (!ended) {
            ended = true;
            finish();
            overridePendingTransition(page.transitions[2], page.transitions[3]);
            CtAuth.getInstance().onAuthEnd(code, message);
        }
    }
}
