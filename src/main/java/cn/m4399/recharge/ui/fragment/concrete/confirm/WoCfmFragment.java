/*
 * Shows the SMS captcha step of a payment, where the user enters a phone number, requests a
 * captcha, types it and confirms. loadArguments creates the presenter for the channel passed in,
 * treats it as an SmsCaptchaPresenter and attaches this fragment to it; the presenter reports back
 * through onCaptchaSent and onVerifyResult. The order is a clone of the current coupon model, with
 * money and subject taken from the arguments. onCreateView must find the captcha field before
 * initViews, because bindViews attaches a watcher to it. Pages handed to onNext or onReturn are
 * shown by the navigator.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import pay.sdk.core.service.presenter.factory.PresenterFactory;
import pay.sdk.core.service.presenter.sms.SmsCaptchaPresenter;
import pay.sdk.core.support.ChannelStore;
import pay.sdk.core.support.LocalStore;
import app.identity.AppContext;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.model.PayFlow;
import cn.m4399.recharge.model.CouponModel;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.ui.widget.TimedEnabledButton;

/**
 * 输入短信验证码，创建验证码 Presenter 并注入到当前 View。
 */
public class WoCfmFragment extends TypeFragment implements PayFlow.Listener, CaptchaView {

    private EditText phoneInput;
    private EditText captchaInput;
    private Button captchaButton;
    private TimedEnabledButton payButton;

    /**
     * Same object as presenter, cast to reach the captcha calls; null until loadArguments runs.
     */
    private SmsCaptchaPresenter captchaPresenter;
    /**
     * Created on the first validation and reused after that; dismissed when a send or verify
     * result arrives.
     */
    private FtnnProgressDialog progressDialog;

    private void bindViews() {
        // 绑定手机号
        phoneInput = (EditText) findView("edt_tel");
        // bind sms request button
        captchaButton = (Button) findView("btn_get_captcha");
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneInput.getEditableText().toString();
                // The number in the field at click time is stored in the session before the
                // request, whatever its length.
                AppContext.getSession().setPhoneNumber(phone); // 保存用户当前输入的手机号
                captchaPresenter.requestCaptcha(order, WoCfmFragment.this);
            }
        });
        // set recommended phone
        String phone = LocalStore.lastPhone();
        // A remembered number fills the field with the cursor at its end, and the captcha button
        // is enabled straight away.
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
            captchaButton.setEnabled(true);
        }

        if (phoneInput != null) {
            phoneInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (captchaButton == null) {
                        return;
                    }
                    // Exactly 11 characters enable the captcha button; fewer disable it.
                    if (s.length() == 11) {
                        captchaButton.setEnabled(true);
                    } else if (s.length() > 11) {
                        // Drop the character just typed beyond 11 digits
                        int selection = phoneInput.getSelectionStart();
                        // Deleting from the Editable calls this watcher again: a 12th character
                        // typed at the end leaves 11, and the re-run enables the button. The
                        // removed character is the one before the cursor, so a digit typed
                        // mid-number is the one dropped.
                        s.delete(selection - 1, selection);
                        Toast.makeText(getActivity(), stringOf("m4399_rec_sms_tel_num_over_length"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        captchaButton.setEnabled(false);
                    }
                }
            });
        }

        payButton = (TimedEnabledButton) findView("goto_pay");
        // The pay button starts inactive and turns active only while the captcha field holds text.
        payButton.setActive(false);

        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (payButton == null) {
                    return;
                }
                if (editable.length() > 0) {
                    payButton.setActive(true);
                } else {
                    payButton.setActive(false);
                }
            }
        });
    }

    private void bindBackText() {
        TextView backText = (TextView) findView("back_text");
        if (backText != null) {
            backText.setText(stringOf("m4399_rec_previous_step"));
        }
    }

    @Override
    protected void loadArguments() {
        // Record current card, channel and its data.
        channelId = channelIdArgument();
        channel = ChannelStore.get(channelId);
        presenter = PresenterFactory.create(getActivity(), channelId);
        // The factory must return an SmsCaptchaPresenter for this channel, or the cast throws.
        captchaPresenter = (SmsCaptchaPresenter) presenter;
        // Make presenter a listener
        captchaPresenter.attach(this);
        channelCode = channel.spec.code;
        order = CouponModel.current().clone();
        // Any exception while reading the arguments, such as a missing bundle, is swallowed, and
        // the cloned order keeps its own money and subject.
        try {
            order.setMoney(getArguments().getString("money"));
            order.setSubject(getArguments().getString("subject"));
        } catch (Exception e) {
        }
    }

    @Override
    protected void initViews() {
        bindBackText();
        initTitleBar();
        initAmountView();
        initSubjectView();
        initPayButton();
        bindViews();
    }

    @Override
    protected void onConfirm() {
        if (captchaPresenter == null) {
            return;
        }
        // A null token means no captcha has been obtained yet, so the user is told to request one
        // and nothing is verified.
        if (captchaPresenter.captchaToken() == null) {
            DialogUtils.show(getActivity(), stringOf("m4399_rec_sms_worn_get_catcha"));
            return;
        }
        captchaPresenter.verify(captchaInput.getEditableText().toString());

        // The progress dialog opens after verify is called and is closed by onVerifyResult.
        showValidatingDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isExpired()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(layoutId("m4399_rec_page_confirm_sms_captcha"), container, false);
        captchaInput = (EditText) findView("edt_captcha");
        initViews();
        return rootView;
    }

    public void showValidatingDialog() {
        if (progressDialog == null) {
            progressDialog = FtnnProgressDialog.showDialog(getActivity(),
                    stringOf("m4399_rec_sms_on_validate_captcha"));
        } else {
            progressDialog.setMessage(stringOf("m4399_rec_sms_on_validate_captcha"));
            progressDialog.show();
        }
    }

    @Override
    public void onCaptchaSent(boolean sent, String message) {
        DialogUtils.show(getActivity(), message);
        // These steps run whatever sent holds: the number field and captcha button are locked once
        // any send result arrives.
        captchaButton.setEnabled(false);
        phoneInput.setEnabled(false);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onReturn(BaseFragment fragment, int type) {
        navigator.show(fragment, type);
    }

    @Override
    public void onVerifyResult(boolean passed, int code, String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.show(getActivity(), msg);
        // Code 5 clears the captcha field for re-entry; code 6 reactivates the pay button; every
        // other code goes to the presenter's handleResult.
        if (code == 5) {
            captchaInput.setText("");
        } else if (code == 6) {
            DialogUtils.show(getActivity(), msg);
            payButton.setActive(true);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } else {
            captchaPresenter.handleResult(passed, code, msg);
        }

        // The phone is saved only on a passed check, and it becomes the suggested
        // number next time.
        if (passed) {
            LocalStore.saveLastPhone(phoneInput.getEditableText().toString());
        }
    }

    @Override
    public void onNext(BaseFragment fragment, int type) {
        navigator.show(fragment, type);
    }
}
