/*
 * A picture code is loaded when the view is created and again when the picture is tapped. The SMS
 * button sends the phone and picture code through the shared PhoneBindManager, and confirm submits
 * the phone and SMS code. Inputs stay locked until the bind callback returns; success finishes the
 * host activity and failure shows the returned message.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.m4399.operate.control.accountcenter.PhoneBindManager;
import cn.m4399.operate.ui.widget.PicCodeView;
import cn.m4399.operate.ui.widget.SendSmsButton;
import cn.m4399.operate.ui.widget.SureButtonView;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Form for binding a phone with a picture code, an SMS code and a submit button. One PhoneBindManager
 * per view holds the state of the request.
 */
public class PhoneBindFragment extends Fragment implements View.OnClickListener {
	private EditText phoneInput;
	private EditText picCodeInput;
	private EditText msgCodeInput;
	private PicCodeView picCodeView;
	private SendSmsButton sendSmsButton;
	private SureButtonView sureButton;
	private Button cancelButton;
	/**
	 * Passed to every picture-code load, SMS send and bind call. It holds the captcha id that the
	 * countdown listener clears.
	 */
	private PhoneBindManager phoneBinder;

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtils.getId("phone_bind_cancel")) {
			getActivity().finish();
			// Finishes the host activity, then tells the listener the bind was abandoned.
			PhoneBindManager.notifyBindCancelled();
		} else if (v.getId() == ResourceUtils.getId("phone_bind_pic_code")) {
			// Tapping the picture loads a fresh code into the same binder.
			picCodeView.loadPicCode(phoneBinder);
		} else if (v.getId() == ResourceUtils.getId("phone_bind_send_msg_code")) {
			String phone = phoneInput.getText().toString();
			String picCode = picCodeInput.getText().toString();
			// The raw field texts are passed as typed, even when empty.
			sendSmsButton.sendSmsCode(phoneBinder, phone, picCode, new SendSmsButton.CountdownListener() {
				
				@Override
				public void onCountdownFinished() {
					// A picture code is spent once tried. It is cleared and a fresh one loaded before
					// another send.
					phoneBinder.setCaptchaId("");
					picCodeView.loadPicCode(phoneBinder);
				}
			});
		} else if (v.getId() == ResourceUtils.getId("phone_bind_sure")) {
			submitBind();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View parentView = inflater.inflate(ResourceUtils.getLayoutById("m4399_ope_phone_bind_fragment"), container, false);
		phoneInput = (EditText) parentView.findViewById(ResourceUtils.getId("phone_bind_phone"));
		picCodeInput = (EditText) parentView.findViewById(ResourceUtils.getId("phone_bind_code"));
		msgCodeInput = (EditText) parentView.findViewById(ResourceUtils.getId("phone_bind_msg_code"));
		picCodeView = (PicCodeView) parentView.findViewById(ResourceUtils.getId("phone_bind_pic_code"));
		sendSmsButton = (SendSmsButton) parentView.findViewById(ResourceUtils.getId("phone_bind_send_msg_code"));
		sureButton = (SureButtonView) parentView.findViewById(ResourceUtils.getId("phone_bind_sure"));
		sureButton.setButtonText(ResourceUtils.getString("m4399_ope_bind_sure"));
		cancelButton = (Button) parentView.findViewById(ResourceUtils.getId("phone_bind_cancel"));
		
		phoneBinder = new PhoneBindManager();

		initListeners();
		// Loads the first picture code once the binder exists and the listeners are set.
		picCodeView.loadPicCode(phoneBinder);
		return parentView;
	}

	@Override
	public void onDestroy() {
		// Stops the SMS button's countdown before the fragment is destroyed.
		sendSmsButton.stopCountdown();
		super.onDestroy();
	}

	private void initListeners() {
		sendSmsButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		picCodeView.setOnClickListener(this);
	}

	private void submitBind() {
		// The confirm button shows loading instead of being disabled. The picture view is not
		// disabled either.
		sureButton.startLoading();

		disableInputs();

		String mobile = phoneInput.getText().toString();
		String msgCode = msgCodeInput.getText().toString();
		phoneBinder.bindPhone(mobile, msgCode, new PhoneBindManager.PhoneBindCallback() {
			@Override
			public void onBindResult(boolean success, String statusMessage) {
				// If the fragment is detached, the callback returns without touching the views.
				if (getActivity() == null) return;

				sureButton.stopLoading();
				enableInputs();

				if (success) {
					// On success the host activity closes. On failure the inputs are already
					// unlocked and a toast shows the server's message.
					getActivity().finish();
				} else {
					DialogUtils.showToast(getActivity(), statusMessage);
				}
			}
		});
	}

	/**
	 * Locks everything the user could change or tap while a bind is pending, except the picture
	 * view and the loading confirm button.
	 */
	private void disableInputs() {
		phoneInput.setEnabled(false);
		picCodeInput.setEnabled(false);
		msgCodeInput.setEnabled(false);
		sendSmsButton.setEnabled(false);
		cancelButton.setEnabled(false);
	}

	private void enableInputs() {
		phoneInput.setEnabled(true);
		picCodeInput.setEnabled(true);
		msgCodeInput.setEnabled(true);
		sendSmsButton.setEnabled(true);
		cancelButton.setEnabled(true);
	}
}
