/*
 * Lets the user enter an activation code by typing it or by fetching it from
 * GetActivationCodeActivity, then submits it through GameActivator. All view fields and the
 * controller are assigned in onCreateView, so click handling and onActivityResult depend on it
 * having run. While a submission is pending, the sure button shows loading and the inputs are
 * disabled; the activation callback restores both. On success the host activity is finished, and
 * for account type "2" the account center is launched. Destroying the fragment flushes the stats
 * manager.
 */
package cn.m4399.operate.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.m4399.operate.control.accountcenter.AccountCenter;
import cn.m4399.operate.control.accountcenter.GameActivator;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.operate.ui.activity.GetActivationCodeActivity;
import cn.m4399.operate.ui.widget.SureButtonView;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Activation fragment of sdk. These widgets are included: get code, code input, and sure.
 */
public class ActivationFragment extends Fragment {

    /**
     * Opens the code page when clicked; it is enabled and disabled together with codeEdit.
     */
    private LinearLayout goCodeWapLayout;
    private EditText codeEdit;
    private SureButtonView sureButton;

    /**
     * Created anew on each onCreateView and used by submitActivation for every submit.
     */
    private GameActivator activationController;

    /**
     * Re-enables only the text field and the code link; the button's own state is restored
     * separately through stopLoading.
     */
    private void enableInputs() {
        codeEdit.setEnabled(true);
        goCodeWapLayout.setEnabled(true);
    }

    /**
     * Called after the activation code page returns.
     *
     * @param requestCode The request code
     * @param resultCode  The result code
     * @param intent      The data carrying the code
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 matches the one passed to startActivityForResult in bindClickListeners.
        // resultCode is not checked, so any returned intent with a non-empty "qrCode" extra fills
        // the field.
        if (requestCode == 1 && intent != null) {
            String qrCode = intent.getStringExtra("qrCode");
            if (!TextUtils.isEmpty(qrCode)) {
                copyToClipboard(qrCode);
                codeEdit.setText(qrCode);
                // Places the cursor after the last character, e.g. at index 8 for an 8-character
                // code.
                codeEdit.setSelection(qrCode.length());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayout("m4399_ope_activation_code_fragment"), container, false);

        // Get views first.
        goCodeWapLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("activation_go_code_wap"));
        codeEdit = (EditText) view.findViewById(ResourceUtils.getId("activation_code_edit"));
        sureButton = (SureButtonView) view.findViewById(ResourceUtils.getId("activation_sure"));
        sureButton.setButtonText(ResourceUtils.getString("m4399_ope_activation_sure"));

        activationController = new GameActivator();

        // Bind the click listeners.
        bindClickListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending statistics are flushed when the fragment is destroyed, whether or not an
        // activation succeeded.
        SdkContext.getInstance().getStatsManager().flush();
    }

    /**
     * Sends the field text exactly as typed; no trimming or empty check happens here, so an empty
     * string still goes to activateGame.
     */
    private void submitActivation() {
        // First of all, disable the inputs and the button to avoid the user to input something new.
        sureButton.startLoading();
        disableInputs();

        // Activate the game logically.
        String input = codeEdit.getText().toString();
        activationController.activateGame(input, new GameActivator.ActivationCallback() {

            @Override
            public void onResult(boolean successful, String msg) {
                // A null activity means the fragment was detached before the result arrived, so no
                // views or dialogs are touched.
                if (getActivity() == null) {
                    return;
                }

                // Activate finished, recover the states of the button and the inputs.
                sureButton.stopLoading();
                enableInputs();

                // Both branches show the returned message; only success also closes the activity.
                if (successful) {
                    // Show message.
                    DialogUtils.showMessage(getActivity(), msg);
                    // Close the activity.
                    getActivity().finish();

                    // Launch account center for account type 2.
                    if ("2".equals(SdkContext.getInstance().getAccountInfo().getAccountType())) {
                        AccountCenter.launchAccountCenter(getActivity());
                    }
                } else {
                    DialogUtils.showMessage(getActivity(), msg);
                }
            }
        });
    }

    private void bindClickListeners() {
        goCodeWapLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GetActivationCodeActivity.class);
                // Started from the fragment, not the activity, so the result is delivered to this
                // fragment's onActivityResult with request code 1.
                startActivityForResult(intent, 1);
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                submitActivation();
            }
        });
    }

    private void disableInputs() {
        codeEdit.setEnabled(false);
        goCodeWapLayout.setEnabled(false);
    }

    @SuppressLint("NewApi")
    private void copyToClipboard(String data) {
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // ClipData is only available from Honeycomb (API 11) on; older devices fall back to the
        // plain-text setText call, and the NewApi lint warning is suppressed for this split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Copy the qrCode on clipboard", data));
        } else {
            clipboardManager.setText(data);
        }
    }
}
