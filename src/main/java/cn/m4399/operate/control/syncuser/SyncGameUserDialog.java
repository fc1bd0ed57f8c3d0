/*
 * A dialog that shows the account and nickname of a game user to be synced, with its texts taken
 * from a SyncUserInfo. It cannot be cancelled by back or an outside touch, so only the close icon
 * or the commit button leave it. Commit sends the uid and state from the user JSON to
 * SyncUserHelper.syncUser, together with this dialog and the sync callback. Close first asks for
 * confirmation. Confirming hands off to the given confirm listener, or reports a login result
 * through AccountCallback: 25 and failure without user JSON, 16 and success with account info
 * built from it.
 */
package cn.m4399.operate.control.syncuser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.control.accountcenter.AccountCallback;
import cn.m4399.operate.device.AccountInfo;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.widget.AlignTextView;
import cn.m4399.operate.ui.widget.CommonAlertDialog;
import cn.m4399.recharge.utils.common.ResourceUtils;

import org.json.JSONObject;

public class SyncGameUserDialog extends Dialog implements View.OnClickListener {
    /**
     * May be null; both the commit and close paths handle that case.
     */
    private JSONObject userJson;

    private Activity activity;
    /**
     * When set, it replaces the default login report on close confirmation.
     */
    private DialogInterface.OnClickListener confirmListener;
    private SyncUserInfo userInfo;
    private SyncUserHelper.SyncCallback callback;

    public SyncGameUserDialog(Activity activity, JSONObject json, SyncUserInfo userInfo,
            DialogInterface.OnClickListener confirmListener, SyncUserHelper.SyncCallback callback) {
        // Uses the SDK's activity theme instead of the default dialog theme.
        super(activity, ResourceUtils.getStyleId("m4399ActivityTheme"));
        this.userInfo = userInfo;
        this.activity = activity;
        this.userJson = json;
        this.confirmListener = confirmListener;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With both cancel paths off, the dialog ends only through its own buttons calling
        // dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_sync_game_user"));
        initViews();
    }

    private void initViews() {
        ImageView ivClose = (ImageView) findViewById(ResourceUtils.getId("m4399_ope_id_iv_close"));
        AlignTextView tvTitle = (AlignTextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_tip_title"));
        AlignTextView tvContent = (AlignTextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_tip_content"));
        TextView tvAccount = (TextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_account"));
        TextView tvNick = (TextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_nick"));
        TextView tvCommit = (TextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_commit"));

        // Title uses black, line space 6 and size 16; the content below uses gray, 3 and 14.
        initSyncUserTextView(tvTitle, ResourceUtils.getColorId("m4399_rec_color_black_333333"), 6, 16,
                userInfo.getTitle());
        initSyncUserTextView(tvContent, ResourceUtils.getColorId("m4399_ope_bind_label_gray"), 3, 14,
                userInfo.getContent());
        // Account, nick and button texts are parsed as HTML, so they may carry markup. A null
        // confirm button gives an empty label.
        tvAccount.setText(Html.fromHtml(userInfo.getAccount()));
        tvNick.setText(Html.fromHtml(userInfo.getNick()));
        tvCommit.setText(Html.fromHtml(userInfo.getConfirmButton() == null ? ""
                : userInfo.getConfirmButton().getText()));

        ivClose.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
    }

    private void initSyncUserTextView(AlignTextView textView, int color, int lineSpace,
            int textSize, String text) {
        // The color is resolved from the SdkContext's resources rather than the dialog's own
        // context.
        textView.setAlignTextColor(SdkContext.getInstance().getContext().getResources().getColor(color));
        textView.setLineSpace(lineSpace);
        textView.setAlignTextSize(textSize);
        textView.setAlignText(text);
    }

    @Override
    public void onClick(View view) {
        // Ids are looked up by name at runtime, so the clicked view is matched through the same
        // ResourceUtils lookup used to find it.
        if (view.getId() == ResourceUtils.getId("m4399_ope_id_iv_close")) {
            // With no activity the close click does nothing; the confirmation needs it as its
            // host.
            if (activity != null) {
                new CommonAlertDialog.Builder(activity)
                        .setMessage(ResourceUtils.getString("m4399_ope_sync_user_tip"))
                        .setPositiveButton(ResourceUtils.getString("m4399_ope_confirm"),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Closes the confirmation first, then this dialog, before any
                                // result is reported.
                                dialogInterface.dismiss();
                                SyncGameUserDialog.this.dismiss();
                                if (activity != null) {
                                    if (confirmListener == null) {
                                        AccountInfo nowAccountInfo;
                                        // Reuses the current account info when present; otherwise
                                        // a fresh AccountInfo receives the JSON.
                                        if (SdkContext.getInstance().getAccountInfo() == null) {
                                            nowAccountInfo = new AccountInfo();
                                        } else {
                                            nowAccountInfo = SdkContext.getInstance().getAccountInfo();
                                        }

                                        // No user JSON reports failure with code 25 and no
                                        // account; otherwise success with code 16 and the account
                                        // produced by applyLogin.
                                        if (userJson == null) {
                                            AccountCallback.onLoginResult(false, 25,
                                                    null, activity);
                                        } else {
                                            AccountCallback.onLoginResult(true, 16,
                                                    nowAccountInfo.applyLogin(userJson), activity);
                                        }
                                    } else {
                                        // Receives the confirmation dialog and its button index,
                                        // not this dialog.
                                        confirmListener.onClick(dialogInterface, i);
                                    }
                                }
                            }
                        })
                        .setNegativeButton(ResourceUtils.getString("m4399_rec_cancel"),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only the confirmation closes; the sync dialog stays open.
                                dialogInterface.dismiss();
                            }
                        })
                        .create().show();
            }
        } else if (view.getId() == ResourceUtils.getId("m4399_ope_id_tv_commit")) {
            if (activity != null) {
                // Missing keys, or a missing userJson, become empty strings.
                String uid = userJson == null ? "" : userJson.optString("uid", "");
                String state = userJson == null ? "" : userJson.optString("state", "");
                // This dialog itself is passed along with the callback, so the helper receives the
                // dialog as well as the ids.
                SyncUserHelper.syncUser(activity, uid, state, this, callback);
            }
        }
    }
}
