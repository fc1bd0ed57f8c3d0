/*
 * Collects a real name and an ID number, checks them locally and submits them to the account
 * center. Display text and visibility come from AntiAuthInfo, and outside click and touch handlers
 * come from the Builder; both are read only after onCreate. The commit button is enabled only
 * while both inputs hold text. A valid adult entry, or any valid entry when the age check is off,
 * is submitted at once. Otherwise the form is dismissed and NameAuthService is asked for the
 * under-age window. Its callbacks either show that window or bring the form back, and they update
 * the dialog manager entries and the auth-dialog-showing flag in SdkContext.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.control.anti.AntiTouchListener;
import cn.m4399.operate.control.anti.AntiAuthInfo;
import cn.m4399.operate.control.anti.view.SpanMovementMethod;
import cn.m4399.operate.control.accountcenter.AccountCenterRequest;
import cn.m4399.operate.antiaddiction.nameauth.NameAuthService;
import cn.m4399.operate.nameauth.UnPerfectInfo;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.operate.util.IdCardValidator;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.DeviceUtils;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class AntiAuthDialog extends Dialog implements TextWatcher, View.OnClickListener {
    private TextView commitButton;
    private LimitEditText nameInput;
    private LimitEditText identifyInput;

    AntiAuthInfo info;
    /**
     * Holds the outside handlers; any left unset stays null, and the matching view then gets no
     * click handler.
     */
    Builder listeners;

    /**
     * Only collects listeners for the constructor and builds no dialog itself; every setter
     * returns this so calls can be chained.
     */
    public static class Builder {
        private View.OnClickListener closeListener;
        private View.OnClickListener linkListener;
        private View.OnClickListener accountListener;
        private AntiTouchListener touchListener;

        public Builder() {
        }

        public Builder setCloseListener(View.OnClickListener listener) {
            closeListener = listener;
            return this;
        }

        public Builder setLinkListener(View.OnClickListener listener) {
            linkListener = listener;
            return this;
        }

        public Builder setAccountListener(View.OnClickListener listener) {
            accountListener = listener;
            return this;
        }

        public Builder setTouchListener(AntiTouchListener listener) {
            touchListener = listener;
            return this;
        }
    }

    /**
     * Views are built in onCreate, so info and listeners are only read once the dialog is first
     * shown.
     */
    public AntiAuthDialog(Context context, AntiAuthInfo info, Builder listeners) {
        super(context, ResourceUtils.styleId("m4399PreventAddictionDialogTheme"));

        this.info = info;
        this.listeners = listeners;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // Back and outside touches cannot close the form, so only the close icon (through
        // closeListener) or a successful submit removes it.
        setCancelable(false);

        setContentView(ResourceUtils.layoutId("m4399_ope_dialog_anti_name_auth"));

        initViews();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (listeners.touchListener != null) {
            listeners.touchListener.onTouch(event);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        commitButton.setEnabled(!TextUtils.isEmpty(nameInput.getText()) && !TextUtils.isEmpty(identifyInput.getText()));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.viewId("m4399_ope_id_tv_commit")) {
            String name = nameInput.getText().toString();
            String identify = identifyInput.getText().toString();

            // The name must be one or more characters in the CJK range U+4E00 to U+9FA5, so a name
            // with a space, a digit or a Latin letter is rejected.
            if (!NetworkUtils.matches("[\u4e00-\u9fa5]+", name)) {
                DialogUtils.showMessage(view.getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_limit_chinese"));
            } else if (identify.length() < 18 || !IdCardValidator.isValid(identify)) {
                DialogUtils.showMessage(view.getContext(), ResourceUtils.getString("m4399_ope_bind_id_series_error"));
            } else {
                // This form is passed as the dialog to close, so it stays open with its entries if
                // the server rejects them.
                if (IdCardValidator.isAdult(identify) || !SdkContext.getInstance().isAgeCheckEnabled()) {
                    submitVerify(this, name, identify);
                }
                else {
                    // The form is hidden first; VerifyCallback later shows the under-age window or
                    // brings this form back.
                    dismiss();
                    NameAuthService.request("sdk_smrz_window_ok", new VerifyCallback(name, identify));
                }
            }
        }
    }

    /**
     * Keeps the name and ID entered so they can be submitted once the under-age window has been
     * confirmed, or right away from this form again if its config cannot be loaded.
     */
    class VerifyCallback implements NameAuthService.NameAuthCallback {

        /**
         * Kept so the entry can be submitted later or restored into the inputs if the under-age
         * window is cancelled.
         */
        final String name;
        final String identify;

        VerifyCallback(String name, String idcard) {
            this.name = name;
            this.identify = idcard;
        }

        @Override
        public void onSuccess(final UnPerfectInfo config) {
            Dialog dialog = new AntiAuthUnderAgeDialog(getContext(), config, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    submitVerify(dialogInterface, name, identify);
                }

            }, new UnderAgeCancelListener(this));

            // The window is registered in the dialog manager under "second_level_dialog" before it
            // is shown.
            SdkContext.getInstance().getDialogManager().put("second_level_dialog", dialog);
            dialog.show();

            AntiAuthDialog.this.dismiss();
            // The form is no longer on screen while the under-age window is up, so the showing
            // flag is cleared.
            SdkContext.getInstance().setAuthDialogShowing(false);
        }

        @Override
        public void onFailure() {
            // If the config cannot be loaded, this dialog is shown again and the check is still
            // sent, with this dialog as the one to close when it succeeds; a rejected entry can
            // then be corrected in it.
            show();
            submitVerify(AntiAuthDialog.this, name, identify);
        }
    }

    /**
     * Reopens this form with the name and ID that were entered, when the under-age tip is
     * cancelled.
     */
    class UnderAgeCancelListener implements OnCancelListener {
        final VerifyCallback callback;

        UnderAgeCancelListener(VerifyCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // setText fires afterTextChanged, so the commit button is enabled again for the
            // restored entry.
            nameInput.setText(callback.name);
            identifyInput.setText(callback.identify);
            // The form registers itself again as "first_level_dialog" and sets the showing flag
            // back to true as it reappears.
            SdkContext.getInstance().getDialogManager().put("first_level_dialog", AntiAuthDialog.this);
            show();
            SdkContext.getInstance().setAuthDialogShowing(true);
        }
    }

    /**
     * commitButton and both inputs are looked up before bindText and bindClickListeners run,
     * because those steps use them.
     */
    private void initViews() {
        ImageView close = (ImageView) findViewById(ResourceUtils.viewId("m4399_ope_id_iv_close"));
        LinearLayout account = (LinearLayout) findViewById(ResourceUtils.viewId("m4399_ope_id_ll_account"));
        TextView accountName = (TextView) findViewById(ResourceUtils.viewId("m4399_ope_id_tv_account"));
        TextView title = (TextView) findViewById(ResourceUtils.viewId("m4399_ope_id_tv_title"));
        TextView nameText = (TextView) findViewById(ResourceUtils.viewId("m4399_ope_id_tv_name"));
        TextView idText = (TextView) findViewById(ResourceUtils.viewId("m4399_ope_id_tv_identify"));
        TextView link = (TextView) findViewById(ResourceUtils.viewId("m4399_ope_id_tv_link"));
        TextView tip = (TextView) findViewById(ResourceUtils.viewId("m4399_ope_id_tv_tip"));
        commitButton = (TextView) findViewById(ResourceUtils.viewId("m4399_ope_id_tv_commit"));
        TextView destroy = (TextView) findViewById(ResourceUtils.viewId("m4399_ope_id_tv_destroy"));
        nameInput = (LimitEditText) findViewById(ResourceUtils.viewId("m4399_ope_id_edt_name"));
        identifyInput = (LimitEditText) findViewById(ResourceUtils.viewId("m4399_ope_id_edt_identify"));
        identifyInput.setLimitType(2);

        updateVisibility(close, account, title, nameText, idText, link);
        bindText(accountName, title, nameText, idText, link);

        bindLinkText(tip);
        bindClickableLink(destroy);

        bindClickListeners(close, account, link);
    }

    /**
     * For example, with tip "Read ABC and DEF now", link text "ABC" and policy text "DEF", the
     * head is "Read " plus a newline in portrait, and the tail "ABC and DEF now" gets spans at 0
     * to 3 and 8 to 11.
     */
    private void bindLinkText(TextView tip) {
        String tipText = info.getTipText();
        String linkText = info.getLinkText();
        String policyText = info.getPolicyText();

        // An empty tip hides the view and skips all span work.
        tip.setVisibility(TextUtils.isEmpty(tipText) ? View.GONE : View.VISIBLE);
        // A tip that does not hold the link text is shown as plain text.
        tip.setText(tipText);

        if (!TextUtils.isEmpty(tipText) && tipText.contains(linkText)) {
            // The tip text is split where the link text first appears. Everything before it stays
            // plain text, and the rest can hold clickable spans.
            String tips = tipText.substring(0, tipText.indexOf(linkText));
            // In portrait the clickable part starts on its own line; landscape keeps the tip on
            // one line.
            if (getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                tips += "\n";
            }
            String policy = tipText.substring(tipText.indexOf(linkText));
            SpannableString spannable = new SpannableString(policy);

            // Clickable spans.
            highlightSpan(linkText, policy, spannable, tips);
            highlightSpan(policyText, policy, spannable, tips);

            // Combine the head text and the spans.
            setSpannedText(tip, tips, spannable);

            // A movement method is what lets a TextView pass taps on to its clickable spans.
            tip.setMovementMethod(SpanMovementMethod.getInstance());
        }
    }

    private void updateVisibility(ImageView close, LinearLayout account, TextView title, TextView nameText, TextView idText, TextView link) {
        close.setVisibility(TextUtils.isEmpty(info.getCloseButton().getText()) ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the account row's space, so the layout does not shift.
        account.setVisibility(info.getAccount().isShown() ? View.VISIBLE : View.INVISIBLE);
        title.setVisibility(TextUtils.isEmpty(info.getTitle()) ? View.GONE : View.VISIBLE);
        nameText.setVisibility(TextUtils.isEmpty(info.getNameLabel()) ? View.GONE : View.VISIBLE);
        idText.setVisibility(TextUtils.isEmpty(info.getIdLabel()) ? View.GONE : View.VISIBLE);
        link.setVisibility(TextUtils.isEmpty(info.getLinkButton().getText()) ? View.GONE : View.VISIBLE);
    }

    private void bindText(TextView accountName, TextView title, TextView nameText, TextView idText, TextView link) {
        accountName.setText(info.getAccount().getLabel());
        title.setText(info.getTitle());
        nameText.setText(info.getNameLabel());
        idText.setText(info.getIdLabel());
        nameInput.setHint(info.getNameHint());
        identifyInput.setHint(info.getIdHint());
        link.setText(info.getLinkButton().getText());
        commitButton.setText(info.getCommitButton().getLabel());
    }

    private void bindClickListeners(ImageView close, LinearLayout account, TextView link) {
        close.setOnClickListener(listeners.closeListener);
        account.setOnClickListener(listeners.accountListener);
        link.setOnClickListener(listeners.linkListener);
        nameInput.addTextChangedListener(this);
        identifyInput.addTextChangedListener(this);
        commitButton.setOnClickListener(this);
    }

    private void highlightSpan(String linkText, String policy, SpannableString spannable, String tip) {
        // Only the first occurrence in the tail is marked, and text that does not appear there
        // gets no span; the head is passed on so the span can redraw the whole tip.
        if (policy.contains(linkText)) {
            int linkStart = policy.indexOf(linkText);
            int linkEnd = linkStart + linkText.length();
            spannable.setSpan(new CopyableSpan(this, linkText, spannable, linkStart, linkEnd, tip), linkStart, linkEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The plain head is set first and the spannable tail appended, so spans exist only in the
     * tail. Both the first bind and CopyableSpan use this to rebuild the text.
     */
    private void setSpannedText(TextView textView, String head, SpannableString target) {
        textView.setText(head);
        textView.append(target);
    }

    private void bindClickableLink(TextView destroy) {
        String text = info.getDestroyTip().getContent();
        String url = info.getDestroyTip().getLinkText();
        String title = info.getDestroyTip().getTitle();

        destroy.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // The span covers the first occurrence of the link text, and tapping it opens a WapDialog
        // with the tip's URL and title.
        if (!TextUtils.isEmpty(text) && text.contains(info.getDestroyTip().getLinkText())) {
            SpannableString spannableString = new SpannableString(text);
            if (text.contains(url)) {
                int linkStart = text.indexOf(url);
                int linkEnd = linkStart + url.length();
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        (new WapDialog(getContext(), info.getDestroyTip().getUrl(), title)).show();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint paint) {
                        super.updateDrawState(paint);
                        // The link is drawn gray without an underline, unlike a default clickable
                        // span.
                        paint.setColor(getContext().getResources().getColor(ResourceUtils.colorId("m4399_ope_bind_label_gray")));
                        paint.setUnderlineText(false);
                    }
                }, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            destroy.setText(spannableString);
            destroy.setMovementMethod(SpanMovementMethod.getInstance());
        }
    }

    /**
     * Copies its text to the clipboard when tapped and flashes a background behind it; it keeps
     * the spannable, its range and the head so it can rebuild the tip text itself.
     */
    static class CopyableSpan extends ClickableSpan {
        final AntiAuthDialog dialog;
        final String copyText;
        final SpannableString spannable;
        final int start;
        final int end;
        final String prefix;

        CopyableSpan(AntiAuthDialog dialog, String copyText, SpannableString spannable, int start, int end, String prefix) {
            this.dialog = dialog;
            this.copyText = copyText;
            this.spannable = spannable;
            this.start = start;
            this.end = end;
            this.prefix = prefix;
        }

        @Override
        public void onClick(@NonNull final View view) {
            DeviceUtils.copyToClipboard(view.getContext(), copyText);

            DialogUtils.showMessage(view.getContext(), ResourceUtils.getString("m4399_ope_copy_success"));

            // Highlight the copied text.
            spannable.setSpan(new BackgroundColorSpan(
                            dialog.getContext().getResources()
                                    .getColor(ResourceUtils.colorId("m4399_ope_selector_spannable_click"))),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            final TextView textView = (TextView) view;
            dialog.setSpannedText(textView, prefix, spannable);

            // Clear the highlight after 1s delay.
            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clear color.
                    spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    dialog.setSpannedText(textView, prefix, spannable);
                }
            }, 1000);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint paint) {
            super.updateDrawState(paint);
            // Copyable text is drawn gray without an underline.
            paint.setColor(dialog.getContext().getResources().getColor(ResourceUtils.colorId("m4399_rec_color_gray_bbbbbb")));
            paint.setUnderlineText(false);
        }
    }

    /**
     * dialogInterface is either this form or the under-age window; on success only that one is
     * dismissed, and on failure the server message is shown and it stays open for another try.
     */
    private void submitVerify(final DialogInterface dialogInterface, String name, String identify) {
        final FtnnProgressDialog progressDialog = new FtnnProgressDialog(getContext());
        progressDialog.show(ResourceUtils.getString("m4399_rec_on_processing"));

        new AccountCenterRequest().bindIdCard(this, name, identify, new AccountCenterRequest.AccountCenterCallback() {

            @Override
            public void onResult(boolean success, String msg) {
                progressDialog.dismiss();

                if (success) {
                    dialogInterface.dismiss();
                } else {
                    DialogUtils.showMessage(getContext(), msg);
                }
            }
        });
    }
}
