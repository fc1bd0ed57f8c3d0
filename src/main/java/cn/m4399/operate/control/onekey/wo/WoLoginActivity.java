/*
 * Shows the one-key login screen for the Wo provider. It reads the masked phone number and access
 * code from the launching Intent, and takes the UI model and login callback from the session held
 * by OneKeyLoginManager. The login button only proceeds once the privacy box is ticked or the
 * privacy dialog is agreed to. It then puts the button into a busy state and asks UniAccountHelper
 * for a login token with the access code; the answer restores the button, is turned into a Result
 * for the callback and closes the screen. The back key, nav-return and other-way link each report
 * their own failure code to the same callback before closing.
 */
package cn.m4399.operate.control.onekey.wo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.login.onekey.core.Callback;
import cn.m4399.operate.login.onekey.core.Logger;
import cn.m4399.operate.login.onekey.core.Result;
import cn.m4399.operate.onekey.OneKeyLoginManager;
import cn.m4399.operate.onekey.OperatorType;
import cn.m4399.recharge.utils.common.ResourceUtils;

import com.unicom.xiaowo.account.shield.ResultListener;
import com.unicom.xiaowo.account.shield.UniAccountHelper;

public class WoLoginActivity extends FragmentActivity {
    /**
     * Set by initData from the session; finish() also reads it for the exit animations, so it must
     * be set before any close path runs.
     */
    private LoginUiModel uiModel;
    /**
     * May be null: every method that reports to it checks first.
     */
    private Callback<String> loginListener;

    private String desensitisedPhoneNo;
    /**
     * Stays null if the Intent lacks the extra, and is passed unchanged to getLoginToken.
     */
    private String accessCode;

    /**
     * Disables the button and hides its label while the token request runs; onLoginTokenResult
     * restores both.
     */
    private void showLoginButtonLoading() {
        findViewById(ResourceUtils.getId("ct_account_login_btn")).setEnabled(false);
        findViewById(ResourceUtils.getId("ct_account_login_text")).setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so that every close path (back key, nav-return, other-way
        // link, token answer) uses the model's exit animations.
        overridePendingTransition(uiModel.finishEnterAnimation(), uiModel.finishExitAnimation());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation comes from the global config and is set before the layout is inflated.
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getLoginOrientation());
        // Must come before setContentView, which reads the layout id from uiModel.
        initData();
        setContentView(uiModel.loginActivityLayout());

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, returning true without calling super, after reporting
        // cancel code 80200; so the framework's onBackPressed is not reached from that key. Other
        // keys get the default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                notifyCancelLogin();
                WoLoginActivity.this.finish(); // Finish LoginUI
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            desensitisedPhoneNo = intent.getStringExtra("UnicomLoginActivity.KEY_DESENSITISED_PHONE_NO");
            accessCode = intent.getStringExtra("UnicomLoginActivity.KEY_DESENSITISED_ACCESS_CODE");
        }
        // TextUtils.isEmpty covers both a missing extra (null) and an empty one, and either falls
        // back to the default label.
        if (TextUtils.isEmpty(desensitisedPhoneNo)) {
            desensitisedPhoneNo = ResourceUtils.getString("ct_account_label_desensitise_phone_no_default");
        }
        // Requires the active session to be a WoLoginProvider; any other session type makes this
        // cast throw ClassCastException.
        WoLoginProvider provider = (WoLoginProvider) OneKeyLoginManager.getInstance().getSession();
        uiModel = provider.getUiModel();
        loginListener = provider.getLoginCallback();
    }

    private void initViews() {
        // Navigation back cancels the login
        setClickListenerById(ResourceUtils.getId("ct_account_nav_return"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyCancelLogin();
                WoLoginActivity.this.finish();
            }
        });

        // Switch to other login way
        setClickListenerById(ResourceUtils.getId("ct_account_other_login_way"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOtherLoginWay();
            }
        });

        // Set App Logo
        ImageView appLogo = (ImageView) findViewById(ResourceUtils.getId("ct_account_app_logo"));
        // Logo priority: a non-zero model logo wins; otherwise a drawable already set in the
        // layout is kept; only when there is none does the detected operator's logo apply.
        if (uiModel.appLogo() != 0) {
            appLogo.setImageResource(uiModel.appLogo());
        } else if (appLogo.getDrawable() == null) {
            appLogo.setImageResource(OperatorType.detect().getAppLogoResId());
        }

        // Fill desensitise phone no
        TextView tvPhoneNo = (TextView) findViewById(ResourceUtils.getId("ct_account_insensitive_phone"));
        tvPhoneNo.setText(desensitisedPhoneNo);

        // Set brand view
        TextView tvBrand = (TextView) findViewById(ResourceUtils.getId("ct_account_brand_view"));
        tvBrand.setText(ResourceUtils.getString("unicom_label_service_provider"));

        // Start login for Wo
        setClickListenerById(ResourceUtils.getId("ct_account_login_btn"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read at click time. When it is unticked, the dialog opens
                // instead, and agreeing there also calls startLogin.
                boolean isChecked = ((CheckBox) findViewById(
                        ResourceUtils.getId("ct_auth_privacy_checkbox"))).isChecked();
                if (isChecked) {
                    startLogin();
                } else {
                    showPrivacyDialog();
                }
            }
        });

        // Set privacy protocol texts
        TextView privacyText = (TextView) findViewById(ResourceUtils.getId("ct_auth_privacy_text"));
        PrivacyTextHelper helper = new PrivacyTextHelper(privacyText);
        String protocolName = ResourceUtils.getString("unicom_link_privacy_name");
        // The protocol name is inserted into the formatted prompt, and the same name is then made
        // a clickable link that opens the operator privacy page.
        String privacyTip = getString(ResourceUtils.getStringId("al_formatter_privacy_prompt"), protocolName);
        helper.setText(privacyTip, PrivacyTextHelper.link(protocolName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPage(ResourceUtils.getStringId("m4399_login_privacy_protocol_unicom"));
            }
        }));

        // Bind extend views
        bindExtendViews(uiModel.extendViewHolders());
    }

    private void notifyCancelLogin() {
        if (loginListener != null) {
            // Cancel is reported as code 80200, unsuccessful, with a string resource id as the
            // message.
            loginListener.onResult(new Result<>(
                    80200L,
                    false,
                    ResourceUtils.getStringId("unicom_message_80200")));
        }
    }

    private void notifyOtherLoginWay() {
        if (loginListener != null) {
            // Reported as code 80201. The finish sits inside the null check, so with no listener
            // the screen stays open.
            loginListener.onResult(new Result<>(
                    80201L,
                    false,
                    ResourceUtils.getStringId("unicom_message_80201")
            ));
            WoLoginActivity.this.finish();
        }
    }

    private void bindExtendViews(LoginUiModel.ExtendViewHolder... extendViewHolders) {
        // A null or empty array does nothing; holders whose view id is not found in this layout
        // are skipped.
        if (extendViewHolders != null && extendViewHolders.length > 0) {
            View mView;
            for (LoginUiModel.ExtendViewHolder evh : extendViewHolders) {
                mView = findViewById(evh.view);
                if (mView != null) {
                    mView.setOnClickListener(evh.listener);
                }
            }
        }
    }

    private void openPrivacyPage(int privacyUrlKey) {
        Intent intent = new Intent(this, WoPrivacyContentActivity.class);
        // Passes a string resource id (an int), not resolved text, under this key.
        intent.putExtra("WoPrivacyContentActivity.KEY_PRIVACY_URL", privacyUrlKey);
        startActivity(intent);
        overridePendingTransition(uiModel.startEnterAnimation(), uiModel.startExitAnimation());
    }

    private void startLogin() {
        showLoginButtonLoading();

        // Start login
        UniAccountHelper.getInstance().getLoginToken(WoLoginActivity.this, accessCode, new ResultListener() {
            @Override
            public void onResult(String requestData) {
                LoginTokenResult tokenResult = LoginTokenResult.parse(requestData);
                // Handled before logging; the debug line records only whether the code was 0, and
                // the full result goes to verbose.
                onLoginTokenResult(tokenResult);
                Logger.debug("====== 3.3 Login-Wo callback: %s", tokenResult.code == 0);
                Logger.verbose("****** 3.3 Login-Wo callback: %s", tokenResult);
            }
        });
    }

    private void onLoginTokenResult(LoginTokenResult tokenResult) {
        // Restores the login button and label and stops and hides the loading image, whatever the
        // outcome.
        findViewById(ResourceUtils.getId("ct_account_login_btn")).setEnabled(true);
        findViewById(ResourceUtils.getId("ct_account_login_text")).setVisibility(View.VISIBLE);
        ImageView ivProgress = (ImageView) findViewById(
                ResourceUtils.getId("ct_account_login_loading"));
        ivProgress.clearAnimation();
        ivProgress.setVisibility(View.GONE);

        // With no listener only a toast is shown, but the screen still finishes below.
        if (loginListener == null) {
            Toast.makeText(this,
                    ResourceUtils.getString("m4399_login_error_no_login_listener"),
                    Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Code 0 yields Result(0, true, "success", token). Any other code, for example 1, is
            // mapped to code 3, unsuccessful, with the generic error message and an empty token,
            // so the SDK's own code is not forwarded.
            if (tokenResult.code == 0) {
                loginListener.onResult(new Result<>(
                        0L,
                        true,
                        "success",
                        tokenResult.token));
            } else {
                loginListener.onResult(new Result<>(
                        3L,
                        false,
                        ResourceUtils.getStringId("m4399_login_error_normal"), ""));
            }
        }
        finish(); // Finish LoginUI
    }

    private void setClickListenerById(int resId, View.OnClickListener listener) {
        // The id must exist in the inflated layout; a null view would throw on the next line.
        View view = findViewById(resId);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(listener);
    }

    private void showPrivacyDialog() {
        // Each hook reuses this activity's methods: agree starts the same login as the button, and
        // the two links open the matching privacy pages.
        PrivacyAgreementDialog dialog = new PrivacyAgreementDialog(this) {
            @Override
            void onAgree() {
                startLogin();
            }

            @Override
            void onOpen4399Privacy() {
                openPrivacyPage(ResourceUtils.getStringId("m4399_login_privacy_protocol_4399"));
            }

            @Override
            void onOpenUnicomPrivacy() {
                openPrivacyPage(ResourceUtils.getStringId("m4399_login_privacy_protocol_unicom"));
            }
        };
        dialog.show();
    }
}
