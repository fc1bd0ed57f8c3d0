/*
 * Shows an identity-verification form with a real-name field and an ID-number field, filters and
 * caps both fields as they change, and submits them through AccountCenterRequest. onCreate builds
 * the views and wires the text watchers, the submit and cancel buttons and the copy-tip views. A
 * submit first checks the name and ID locally; it may detour through a NameAuthService request
 * that opens UnderAgeDialog, and otherwise calls submitAuth. Cancelling a mandatory dialog
 * dismisses it and asks NameAuthService for a follow-up tip, and UnPerfectTipCallback and
 * ReopenOnCancelListener use that tip to reopen a new dialog preset with the entered values,
 * reading this class's package-private fields.
 */
package cn.m4399.operate.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.control.accountcenter.AccountCenterRequest;
import cn.m4399.operate.antiaddiction.nameauth.NameAuthService;
import cn.m4399.operate.nameauth.NameAuthResult;
import cn.m4399.operate.nameauth.UnPerfectInfo;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.operate.util.IdCardValidator;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.DeviceUtils;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * 防沉迷实名认证弹窗
 */
public class NameAuthenticationDialog extends Dialog implements DialogInterface.OnCancelListener {
    /**
     * Filters the real-name field to the allowed characters and trims it to a weighted length of
     * 30. startPos and endPos hold the caret span read in afterTextChanged, and they are moved to
     * the end after a filter pass.
     */
    private TextWatcher realNameWatcher = new TextWatcher() {

        private int startPos;
        private int endPos;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Enables Submit only if the other field is also non-empty, and emptying this field
            // disables it. With the same check in idCardWatcher, the button follows whether both
            // fields hold text.
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                if (!TextUtils.isEmpty(idCardInput.getText().toString())) {
                    submitButton.setEnabled(true);
                }
            } else {
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The caret span is read before any edit, so a later cut is made around where the user
            // was typing.
            startPos = realNameInput.getSelectionStart();
            endPos = realNameInput.getSelectionEnd();
            String str = s.toString();
            // When the pattern fails, the message is shown and every character other than Latin
            // letters, CJK characters and apostrophes is dropped.
            if (!NetworkUtils.matches("^[A-Za-z\\u4e00-\\u9fa5']+$", str) && !TextUtils.isEmpty(str)) {
                DialogUtils.showMessage(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_limit"));

                String filtered = NetworkUtils.removeMatches("[^A-Za-z\\u4E00-\\u9FA5']", str);
                // The watcher is detached during replace so the rewrite does not re-enter
                // afterTextChanged. The caret is then treated as sitting at the end of the
                // filtered text.
                realNameInput.removeTextChangedListener(this);
                s.replace(0, s.length(), filtered.trim());
                startPos = s.length();
                endPos = s.length();
                realNameInput.addTextChangedListener(this);
            }
            // Measured on the text as it stands after any filter pass. Example: a weighted length
            // of 33 gives an excess of 3, and 2 characters are removed, on the assumption of two
            // weight units per character.
            int excess = NetworkUtils.getWeightedLength(s.toString()) - 30;
            if (excess > 0) {
                // Rounds excess/2 up, so an excess of 1 removes one character and an excess of 4
                // removes two.
                int removedOffset = excess % 2 == 0 ? excess / 2 : excess / 2 + 1;
                // Text set as a whole leaves the caret at 0, with nothing typed before it; the cut
                // is then taken from the end.
                if (startPos < removedOffset) {
                    startPos = s.length();
                    endPos = s.length();
                }
                // Deletes removedOffset characters before the caret plus any selected span. For
                // example, with the caret at 16, no selection and removedOffset 2, indices 14 and
                // 15 are removed.
                int selectionStartPos = startPos - removedOffset;
                selectionStartPos = selectionStartPos <= s.length() ? selectionStartPos : s.length();
                s.delete(selectionStartPos, endPos);
                // setText runs with this watcher still attached, so afterTextChanged runs again on
                // the shortened text. The caret is then placed at the trimmed length.
                realNameInput.setText(s);
                str = s.toString().trim();
                realNameInput.setSelection(str.length());
                DialogUtils.showMessage(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_max"));
            }
        }
    };

    /**
     * Keeps the ID field to digits with an optional final X and at most 18 characters, using
     * validateIdCard for the character rules and trimming the excess itself.
     */
    private TextWatcher idCardWatcher = new TextWatcher() {
        private int startPos;
        private int endPos;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                if (!TextUtils.isEmpty(realNameInput.getText().toString())) {
                    submitButton.setEnabled(true);
                }
            } else {
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            startPos = idCardInput.getSelectionStart();
            endPos = idCardInput.getSelectionEnd();
            // validateIdCard returns true when it has stripped the text, and also for any length
            // over 18. The caret is then treated as at the end, so overlong input always loses its
            // trailing characters. For example, pasting 20 digits gives an excess of 2 and deletes
            // indices 18 and 19.
            if (!TextUtils.isEmpty(s.toString()) && validateIdCard(s)) {
                startPos = s.length();
                endPos = s.length();
            }
            int excess = s.length() - 18;
            if (excess > 0) {
                int selectionStartPos = startPos - excess;
                selectionStartPos = selectionStartPos <= s.length() ? selectionStartPos : s.length();
                s.delete(selectionStartPos, endPos);
                // setText re-runs this watcher on the shortened text, which then passes through
                // the 18-character checks in validateIdCard.
                idCardInput.setText(s);
                idCardInput.setSelection(s.length());
                DialogUtils.showMessage(getContext(), ResourceUtils.getString("m4399_ope_bind_id_card_max"));
            }
        }
    };

    /**
     * Stays null when a constructor receives a null success listener. The submit, cancel, copy and
     * submitAuth paths check it before acting.
     */
    Context context;
    OperateCenter.NameAuthSuccessListener successListener;

    private LimitEditText realNameInput;
    private LimitEditText idCardInput;
    /**
     * When true, cancelling starts the NameAuthService follow-up in onCancel instead of just
     * closing.
     */
    boolean mandatory;
    /**
     * When true, an UnderAgeDialog opened from submit is registered under second_level_dialog.
     */
    private boolean secondLevel;
    /**
     * Supplies the labels, hints, tip texts and button texts that initViews and refreshTexts read.
     */
    NameAuthResult authTexts;
    /**
     * Values written into the fields once the views exist. Only the package-private constructor
     * used for reopening sets them.
     */
    private String presetRealName;
    private String presetIdCard;
    private TextView submitButton;
    /**
     * Created in onCreate. Both submitAuth and UnderAgeDialog use it, so a submission can only
     * happen after the dialog has been created.
     */
    private AccountCenterRequest authController;
    /**
     * Checks locally before any network call. The name must consist of characters in the range 一
     * to 龥, and the ID must be at least 18 characters and pass IdCardValidator.isValid. A
     * non-adult ID, while the SDK still asks for the under-age tip, first triggers a
     * NameAuthService request. If that request succeeds the flow moves to UnderAgeDialog; if it
     * fails the flow falls back to submitAuth.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final String realName = realNameInput.getText().toString();
            final String idCard = idCardInput.getText().toString();
            if (context == null) {
                return;
            }
            if (!NetworkUtils.matches("[一-龥]+", realName)) {
                DialogUtils.showMessage(context, ResourceUtils.getString("m4399_ope_bind_id_real_name_limit_chinese"));
                return;
            }
            if (idCard.length() < 18 || !IdCardValidator.isValid(idCard)) {
                DialogUtils.showMessage(context, ResourceUtils.getString("m4399_ope_bind_id_series_error"));
                return;
            }
            if (!IdCardValidator.isAdult(idCard) && SdkContext.getInstance().shouldShowUnderAgeTip()) {
                NameAuthService.request("sdk_smrz_window_ok", new NameAuthService.NameAuthCallback() {
                    @Override
                    public void onSuccess(UnPerfectInfo result) {

                        // UnderAgeDialog receives the entered values, the texts and this dialog's
                        // controller and listener, so it can carry on the submission after this
                        // dialog is dismissed.
                        UnderAgeDialog underAgeDialog = new UnderAgeDialog(context, mandatory,
                                authController, successListener,
                                realName, idCard, authTexts, result);
                        if (secondLevel) {
                            SdkContext.getInstance().getDialogRegistry().register("second_level_dialog", underAgeDialog);
                        }
                        underAgeDialog.show();
                        dismiss();
                        // Clearing the flag makes later submissions skip this detour and go
                        // straight to submitAuth.
                        SdkContext.getInstance().setShowUnderAgeTip(false);
                    }

                    @Override
                    public void onFailure() {
                        submitAuth(realName, idCard);
                    }
                });
                return;
            }
            submitAuth(realName, idCard);
        }
    };
    /**
     * The dialog most recently opened by ReopenOnCancelListener. It is checked there so that a
     * second copy is not opened while one is showing.
     */
    NameAuthenticationDialog retryDialog;

    /**
     * A null successListener returns early and leaves every field at its default, including
     * context.
     */
    public NameAuthenticationDialog(Context context,
                                    boolean mandatory,
                                    final OperateCenter.NameAuthSuccessListener successListener,
                                    NameAuthResult authTexts) {
        super(context, ResourceUtils.getStyle("m4399NameAuthDialogTheme"));
        if (successListener == null) {
            return;
        }
        this.successListener = successListener;
        this.context = context;
        this.mandatory = mandatory;
        this.authTexts = authTexts;
        this.secondLevel = false;

    }

    /**
     * Same as the first constructor but also takes secondLevel.
     */
    public NameAuthenticationDialog(Context context,
                                    boolean mandatory,
                                    boolean secondLevel,
                                    final OperateCenter.NameAuthSuccessListener successListener,
                                    NameAuthResult authTexts) {
        super(context, ResourceUtils.getStyle("m4399NameAuthDialogTheme"));
        if (successListener == null) {
            return;
        }
        this.successListener = successListener;
        this.context = context;
        this.mandatory = mandatory;
        this.authTexts = authTexts;
        this.secondLevel = secondLevel;
    }

    /**
     * Reopens the form with values entered earlier. The preset text is applied by fillPresetText
     * once the views exist.
     */
    NameAuthenticationDialog(Context context, boolean mandatory,
                             final OperateCenter.NameAuthSuccessListener successListener,
                             String realName,
                             String idCard,
                             NameAuthResult authTexts) {

        super(context, ResourceUtils.getStyle("m4399NameAuthDialogTheme"));

        if (successListener == null) {
            return;
        }
        this.successListener = successListener;
        this.context = context;
        this.presetRealName = realName;
        this.presetIdCard = idCard;
        this.authTexts = authTexts;
        this.mandatory = mandatory;
        this.secondLevel = false;

    }

    /**
     * Consumes both phases of the back key but cancels only on ACTION_UP, so one press cancels
     * once. Other keys go to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                cancel();
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back and the Cancel button both call cancel() and arrive here. Only a mandatory dialog
        // whose views were built reacts: the entered values are passed to UnPerfectTipCallback so
        // a reopened dialog can restore them. A non-mandatory dialog just closes without calling
        // the listener.
        if (mandatory && context != null && realNameInput != null && realNameInput.getText() != null
                && idCardInput != null && idCardInput.getText() != null) {
            dismiss();
            String realName = realNameInput.getText().toString();
            String idCard = idCardInput.getText().toString();
            NameAuthService.request("sdk_smrz_window_cancle",
                    new UnPerfectTipCallback(NameAuthenticationDialog.this, realName, idCard));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // The layout must be set before any findViewById in initViews, and authController must
        // exist before submit can be used.
        setContentView(ResourceUtils.getLayout("m4399_ope_name_authentication"));
        authController = new AccountCenterRequest();
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Resizes on every focus change, using the configured orientation rather than the current
        // screen's.
        updateWindowSize();
    }

    /**
     * Runs after the watchers are attached, so preset values are filtered and capped like typed
     * text. They also enable Submit when both are present.
     */
    private void fillPresetText() {
        if (!TextUtils.isEmpty(presetRealName)) {
            realNameInput.setText(presetRealName);
            realNameInput.setSelection(realNameInput.getText() == null ? 0 :
                    realNameInput.getText().toString().length());
        }
        if (!TextUtils.isEmpty(presetIdCard)) {
            idCardInput.setText(presetIdCard);
            idCardInput.setSelection(idCardInput.getText() == null ? 0 :
                    idCardInput.getText().toString().length());
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshTexts() {
        final String copyTip = authTexts.getCopyTip().getText();
        final String idNumber = authTexts.getCopyTip().getCopyText();
        final String idHint = authTexts.getCopyTip().getKeyword();
        final TextView realNameView = (TextView) findViewById(ResourceUtils.getId("m4399_ioe_id_tv_bind_realname"));
        final TextView idNumberView = (TextView) findViewById(ResourceUtils.getId("m4399_ioe_id_tv_bind_id"));
        int orientation = OperateCenter.getInstance().getConfig().getOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            // In portrait, two ideographic spaces (U+3000) are appended to the real-name label.
            realNameView.setText(authTexts.getRealNameLabel() + "　　");
        } else {
            realNameView.setText(authTexts.getRealNameLabel());
        }
        idNumberView.setText(authTexts.getIdCardLabel());

        submitButton.setText(authTexts.getSubmitButton().getText());
        ((TextView) findViewById(ResourceUtils.getId("id_bind_cancel"))).setText(
                authTexts.getCancelButton().getText());

        final TextView nameView = (TextView) findViewById(
                ResourceUtils.getId("m4399_ope_id_tv_name"));
        final TextView identityView = (TextView) findViewById(
                ResourceUtils.getId("m4399_ope_id_tv_identity"));


        if (SdkContext.getInstance().getAccountInfo().useAlternativeTexts()) {
            identityView.setVisibility(View.GONE);

            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                    orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                TextView tipView = (TextView) findViewById(
                        ResourceUtils.getId("m4399_ope_id_tv_identity_tip"));
                tipView.setText(authTexts.getCopyTip().getAlternativeText());
                tipView.setVisibility(TextUtils.isEmpty(authTexts.getCopyTip().getAlternativeText()) ?
                        View.GONE : View.VISIBLE);
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setText(authTexts.getCopyTip().getAlternativeText());
                nameView.setVisibility(TextUtils.isEmpty(authTexts.getCopyTip().getAlternativeText()) ?
                        View.GONE : View.VISIBLE);
            }

            realNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The identity view appears only when copyTip and idNumber are both non-empty.
                    // updateCopyViews may then replace the alternative text set above.
                    identityView.setVisibility(TextUtils.isEmpty(copyTip) || TextUtils.isEmpty(idNumber)? View.GONE : View.VISIBLE);
                    updateCopyViews(copyTip, idNumber, idHint, nameView, identityView);
                }
            });
            idCardInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    identityView.setVisibility(TextUtils.isEmpty(copyTip) || TextUtils.isEmpty(idNumber) ? View.GONE : View.VISIBLE);
                    updateCopyViews(copyTip, idNumber, idHint, nameView, identityView);
                }
            });

        } else {
            updateCopyViews(copyTip, idNumber, idHint, nameView, identityView);
        }
    }

    /**
     * Order matters here. submitButton is looked up before refreshTexts, which sets its text, and
     * fillPresetText runs only after the watchers are attached.
     */
    private void initViews() {

        AlignTextView titleView = (AlignTextView)
                findViewById(ResourceUtils.getId("id_bind_tip_title"));
        AlignTextView tipView = (AlignTextView) findViewById(
                ResourceUtils.getId("id_bind_tip_text"));

        tipView.setLeftPadding(12.0F);
        tipView.setRightPadding(12.0F);
        styleTipView(tipView, ResourceUtils.getColorId("m4399_ope_coupon_des"), 3, 14,
                authTexts.getTipText());
        styleTipView(titleView, ResourceUtils.getColorId("m4399_ope_bind_title_black"), 6, 16,
                authTexts.getTipTitle());

        realNameInput = (LimitEditText) findViewById(ResourceUtils.getId("id_bind_realname"));
        idCardInput = (LimitEditText) findViewById(ResourceUtils.getId("id_bind_identify"));

        realNameInput.setLimitType(1);
        idCardInput.setLimitType(2);

        realNameInput.addTextChangedListener(realNameWatcher);
        idCardInput.addTextChangedListener(idCardWatcher);

        if (SdkContext.getInstance().getAccountInfo().useAlternativeTexts()) {
            realNameInput.setHint(authTexts.getRealNameHint().getAlternativeText());
            idCardInput.setHint(authTexts.getIdCardHint().getAlternativeText());
        } else {
            realNameInput.setHint(authTexts.getRealNameHint().getText());
            idCardInput.setHint(authTexts.getIdCardHint().getText());
        }

        submitButton = (TextView) findViewById(ResourceUtils.getId("id_bind_submit"));
        // Starts disabled; the watchers enable it once both fields hold text.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(submitClickListener);

        refreshTexts();

        bindCancelButton();
        scrollTipToBottom();
        fillPresetText();
        setOnCancelListener(this);
    }

    private void bindCancelButton() {
        // Routes through cancel(), so this button follows the same onCancel path as the back key.
        findViewById(ResourceUtils.getId("id_bind_cancel")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                });
    }

    private void updateWindowSize() {
        if (getWindow() == null) {
            return;
        }
        // The width comes from a dimension resource chosen by orientation, and the height wraps
        // the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (OperateCenter.getInstance().getConfig().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                OperateCenter.getInstance().getConfig().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            params.width = SdkContext.getInstance().getAppContext().getResources()
                    .getDimensionPixelSize(ResourceUtils.getIdentifier("m4399_ope_dialog_width_304", "dimen"));
        } else {
            params.width = SdkContext.getInstance().getAppContext().getResources()
                    .getDimensionPixelSize(ResourceUtils.getIdentifier("m4399_ope_dialog_width_560", "dimen"));
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    private void styleTipView(AlignTextView view, int textColor, int lineHeight, int textSize,
                              String text) {
        view.setAlignTextColor(SdkContext.getInstance().getAppContext().getResources().getColor(textColor));
        view.setAlignLineHeight(lineHeight);
        view.setAlignTextSize(textSize);
        view.setAlignText(text);
    }

    private void scrollTipToBottom() {
        final ScrollView scrollView = (ScrollView) findViewById(
                ResourceUtils.getId("m4399_ope_id_scroll_tip_text"));
        // Posted so the scroll runs after layout, when the content height is known.
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Splits the copy-tip text for display. In landscape the ID number is removed from copyTip.
     * In portrait, text before idHint goes to the tip and text from idHint up to idNumber goes to
     * nameView; idHint must occur in copyTip, otherwise substring throws.
     */
    private void updateCopyViews(final String copyTip, final String idNumber, final String idHint,
                                 final TextView nameView, final TextView identityView) {

        // Example: copyTip "Copy KEY then 123", idHint "KEY", idNumber "123". In landscape,
        // nameView shows "Copy KEY then ". In portrait, tipView shows "Copy " and nameView shows
        // "KEY then ". In portrait, idNumber must also occur after idHint for the substring to
        // work.
        int orientation = OperateCenter.getInstance().getConfig().getOrientation();
        // 横屏
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT &&
                orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            if (!TextUtils.isEmpty(copyTip) && !TextUtils.isEmpty(idNumber)) {
                nameView.setVisibility(View.VISIBLE);
                identityView.setVisibility(View.VISIBLE);
                nameView.setText(copyTip.replace(idNumber, ""));
            } else {
                nameView.setVisibility(View.GONE);
                identityView.setVisibility(View.GONE);
            }
        }
        // 竖屏
        else {
            final TextView tipView = (TextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_identity_tip"));
            if (!TextUtils.isEmpty(copyTip) && !TextUtils.isEmpty(idHint)) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(copyTip.substring(0, copyTip.indexOf(idHint)));

                nameView.setVisibility(View.VISIBLE);
                // Without idNumber, nameView keeps whatever text it had before.
                if (!TextUtils.isEmpty(idNumber)) {
                    nameView.setText(copyTip.substring(copyTip.indexOf(idHint),
                            copyTip.indexOf(idNumber)));
                }
            } else {
                tipView.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
            }
        }

        // Each call replaces the earlier click listeners. Tapping the name line highlights idHint
        // inside the same text shown above and copies idHint. In the portrait example it
        // highlights indices 0 to 3 of "KEY then ".
        nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (context != null && !TextUtils.isEmpty(copyTip) && !TextUtils.isEmpty(idHint)
                        && !TextUtils.isEmpty(idNumber)) {
                    int start;
                    int end;
                    String text;
                    int orientation = OperateCenter.getInstance().getConfig().getOrientation();
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                            orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                        text = copyTip.substring(copyTip.indexOf(idHint),
                                copyTip.indexOf(idNumber));
                        start = text.indexOf(idHint);
                        end = start + idHint.length();
                    } else {
                        text = copyTip.replace(idNumber, "");
                        start = text.indexOf(idHint);
                        end = start + idHint.length();
                    }
                    highlightSpan(nameView, text, start, end);
                    DeviceUtils.copyToClipboard(context, idHint);
                    DialogUtils.showMessage(context, ResourceUtils.getString("m4399_ope_copy_success"));
                }
            }
        });

        identityView.setText(idNumber);
        // Tapping the number highlights all of it and copies idNumber. Both taps need copyTip,
        // idHint and idNumber to be non-empty.
        identityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null && !TextUtils.isEmpty(copyTip) && !TextUtils.isEmpty(idHint)
                        && !TextUtils.isEmpty(idNumber)) {
                    highlightSpan(identityView, idNumber, 0, idNumber.length());
                    DeviceUtils.copyToClipboard(context, idNumber);
                    DialogUtils.showMessage(context, ResourceUtils.getString("m4399_ope_copy_success"));
                }
            }
        });
    }

    /**
     * Highlights [start, end) of text, then resets the view to the plain text 1000 ms later. A tap
     * within that second posts another reset.
     */
    private void highlightSpan(final TextView view, final String text, int start, int end) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        stringBuilder.setSpan(new BackgroundColorSpan(SdkContext.getInstance().getAppContext().getResources().getColor(
                ResourceUtils.getColorId("m4399_rec_color_blue_c4e4fd"))), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(stringBuilder);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setText(text);
            }
        }, 1000);
    }

    /**
     * Shows a progress dialog for the request. On success the listener gets the account's ID card
     * state and this dialog closes. On failure the returned message is shown and the form stays
     * open for another try.
     */
    private void submitAuth(final String realName, final String idCard) {
        final FtnnProgressDialog progress = new FtnnProgressDialog(context);
        progress.show(ResourceUtils.getString("m4399_rec_on_processing"));
        authController.bindIdCard(this, realName, idCard, new AccountCenterRequest.AccountCenterCallback() {
            @Override
            public void onResult(boolean success, String msg) {
                progress.dismiss();
                if (context == null) {
                    if (successListener != null) {
                        successListener.onCancel();
                    }
                } else if (success) {
                    successListener.onAuthSuccess(
                            SdkContext.getInstance().getAccountInfo().getIdcardState());
                    dismiss();
                } else {
                    DialogUtils.showMessage(context, msg);
                }
            }
        });
    }

    /**
     * Returns true when the id card input is invalid; in that case all non-digit characters are stripped.
     */
    private boolean validateIdCard(Editable s) {
        // Lengths of 1 to 17 must be all digits. Length 18 needs 17 digits followed by a digit or
        // X. Empty input counts as invalid, but stripping it changes nothing.
        boolean invalid = true;
        if (s.length() > 0 && s.length() <= 17) {
            if (!NetworkUtils.matches("[0-9]+", s.toString())) {
                DialogUtils.showMessage(getContext(),
                        ResourceUtils.getString("m4399_ope_bind_id_real_name_limit"));
            } else {
                invalid = false;
            }
        } else if (s.length() == 18) {
            if (!NetworkUtils.matches("[0-9]+", s.toString().substring(0, 17))) {
                DialogUtils.showMessage(getContext(),
                        ResourceUtils.getString("m4399_ope_bind_id_real_name_limit"));
            } else if (!NetworkUtils.matches("[0-9X]", s.toString().substring(17, 18))) {
                DialogUtils.showMessage(getContext(),
                        ResourceUtils.getString("m4399_ope_bind_id_card_last"));
            } else {
                invalid = false;
            }
        } else if (s.length() <= 18) {
            // Reached only for length 0, since lengths 1 to 18 are handled above. Lengths over 18
            // keep invalid true and are stripped.
            invalid = false;
        }
        // The strip removes X as well. For example, "12345678901234567x" fails the last-character
        // check and becomes 17 digits. The watcher is detached so the replace does not recurse.
        if (invalid) {
            String str = NetworkUtils.removeMatches("[^\\d]", s.toString());
            idCardInput.removeTextChangedListener(idCardWatcher);
            s.replace(0, s.length(), str.trim());
            idCardInput.addTextChangedListener(idCardWatcher);
        }
        // A true result tells idCardWatcher to move the caret to the end.
        return invalid;
    }
}
