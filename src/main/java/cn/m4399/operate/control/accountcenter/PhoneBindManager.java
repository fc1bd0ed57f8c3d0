/*
 * Drives phone binding for the logged-in account. The flow fetches a picture captcha and keeps its
 * captchaId, requests an SMS code with the phone number and captcha, and then binds with the phone
 * number and SMS code. startPhoneBind answers from the cached bound state or opens the bind UI;
 * queryPhoneBindState asks the server and maps the returned state to a message in stateMessages.
 * The bind-result and state-check listeners are static, replaced by each start or query call, and
 * shared by all instances. Being logged in means a non-empty account state with
 * AccountCenterManager.isPendingLogout() true.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.EventLogger;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.device.AccountInfo;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

import sdk.net.http.client.HttpClientImpl;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机入口
 */
public class PhoneBindManager {
	public interface PicCodeCallback {
		void onPicCodeResult(boolean success, Bitmap bitmap, String message);
	}

	public interface SmsCodeCallback {
		void onSmsResult(boolean success, String message);
	}

	public interface PhoneBindCallback {
		void onBindResult(boolean success, String message);
	}

	/**
	 * Set by setCaptchaId or from the latest picture-captcha response. It is sent with the next
	 * picture request and with the SMS request.
	 */
	private String captchaId;
	/**
	 * Base64 image text from the last successful captcha response.
	 */
	private String picImage;// 图形验证码

	/**
	 * Maps state codes to messages: 1 to 4 are bind states, -2 means the check failed, -1 a
	 * network failure, and 0 not logged in. The map is already created by its field initializer
	 * before this body runs.
	 */
	public PhoneBindManager() {
		stateMessages.put(1,
				ResourceUtils.getString("m4399_ope_bind_phone_state_set_bound"));
		stateMessages.put(3,
				ResourceUtils.getString("m4399_ope_bind_phone_state_no_set_bind"));
		stateMessages.put(4,
				ResourceUtils.getString("m4399_ope_bind_phone_state_no_set_unbind"));
		stateMessages.put(2,
				ResourceUtils.getString("m4399_ope_bind_phone_state_set_unbind"));
		stateMessages.put(-2,
				ResourceUtils.getString("m4399_ope_bind_phone_check_state_failure"));
		stateMessages.put(-1, ResourceUtils
				.getString("m4399_ope_bind_phone_check_state_failure_network"));
		stateMessages.put(0, ResourceUtils.getString("m4399_ope_no_login"));
	}

	/**
	 * Static default that ignores results until startPhoneBind installs a listener.
	 */
	private static OperateCenter.OnPhoneBindResultListener phoneBindListener = new OperateCenter.OnPhoneBindResultListener() {
		@Override
		public void onPhoneBindResult(int resultCode, String msg) {
		}
	};

	/**
	 * Reports code -3 with the cancel message to the last registered bind listener.
	 */
	public static void notifyBindCancelled() {
		phoneBindListener.onPhoneBindResult(-3,
				ResourceUtils.getString("m4399_ope_bind_phone_cancel_bind"));
	}

	public void setCaptchaId(String captchaId) {
		this.captchaId = captchaId;
	}

	/***
	 * 请求图形验证码
	 */
	public void requestPicCode(final PicCodeCallback callback) {
		AsyncHttpClient httpClient = new HttpClientImpl();
		RequestParams params = new RequestParams();

		params.put("device", SdkContext.getInstance().getDevice());
		AccountInfo accountInfo = SdkContext.getInstance().getAccountInfo();
		// state and captcha_id are sent only when non-empty, so a first request without a prior
		// captcha carries no captcha_id.
		if (!TextUtils.isEmpty(accountInfo.getState())) {
			params.put("state", accountInfo.getState());
		}
		if (!TextUtils.isEmpty(captchaId)) {
			params.put("captcha_id", captchaId);
		}
		Logger.debug("getPicCode request");

		httpClient.post(ApiUrls.PIC_CODE, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				callback.onPicCodeResult(false, null,
						ResourceUtils.getString("m4399_ope_get_pic_code_failure"));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JSONObject rs = null;
				try {
					// Succeeds only when the JSON code is 200. If result is missing, get throws
					// JSONException, which is caught and printed without calling the callback.
					if (response != null && response.optInt("code") == 200) {
						rs = (JSONObject) response.get("result");
						// Storing the new id ties the following SMS request to the captcha just
						// shown.
						captchaId = rs.optString("captcha_id");
						picImage = rs.optString("image");
						// The image string is Base64-decoded; BitmapFactory returns null when the
						// bytes are not a decodable image, and that null is still reported with
						// success.
						byte[] decodedString = Base64.decode(picImage,
								Base64.DEFAULT);
						Bitmap decodedByte = BitmapFactory.decodeByteArray(
								decodedString, 0, decodedString.length);
						callback.onPicCodeResult(true, decodedByte, "");
					} else {
						// A null response gives the local failure string, otherwise the server's
						// message, which may be empty.
						String message = response != null ? response.optString("message")
								: ResourceUtils.getString("m4399_ope_get_pic_code_failure");
						callback.onPicCodeResult(false, null, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				callback.onPicCodeResult(false, null,
						ResourceUtils.getString("m4399_ope_get_pic_code_failure"));
			}
		});
	}

	/***
	 * 请求短信验证码
	 */
	public void requestSmsCode(String phone,
							   String captchaCode,
							   final SmsCodeCallback callback) {
		// Checks run on the trimmed number: length must be 11 and the first character must be 1,
		// then the captcha must be non-empty. Only length and the leading character are checked,
		// so an 11-character string starting with 1 passes even if it contains non-digits.
		if (phone.trim().length() != 11) {
			callback.onSmsResult(false,
					ResourceUtils.getString("m4399_ope_bind_phone_wrong_length"));
			return;
		} else if (!phone.trim().startsWith("1")) {
			callback.onSmsResult(false,
					ResourceUtils.getString("m4399_ope_bind_phone_wrong_format"));
			return;
		} else if (TextUtils.isEmpty(captchaCode.trim())) {
			callback.onSmsResult(false,
					ResourceUtils.getString("m4399_ope_bind_phone_no_null_code"));
			return;
		}
		AsyncHttpClient httpClient = new HttpClientImpl();
		RequestParams params = new RequestParams();

		params.put("device", SdkContext.getInstance().getDevice());
		params.put("phone", phone.trim());
		params.put("captcha_code", captchaCode.trim());
		// Uses the id from the most recent picture-captcha response or from setCaptchaId.
		params.put("captcha_id", captchaId);

		AccountInfo accountInfo = SdkContext.getInstance().getAccountInfo();
		if (!TextUtils.isEmpty(accountInfo.getState())) {
			params.put("state", accountInfo.getState());
		}

		Logger.debug("getPicCode request");

		httpClient.post(ApiUrls.SMS_CODE, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				callback.onSmsResult(false,
						ResourceUtils.getString("m4399_ope_get_sms_code_failure"));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Success reports a local sent message rather than any server text.
				if (response != null && response.optInt("code") == 200) {
					callback.onSmsResult(true,
							ResourceUtils.getString("m4399_ope_sms_msg_has_sent"));
				} else {
					String message = response != null ? response.optString("message")
							: ResourceUtils.getString("m4399_ope_get_sms_code_failure");
					callback.onSmsResult(false, message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				callback.onSmsResult(false,
						ResourceUtils.getString("m4399_ope_get_sms_code_failure"));
			}
		});
	}

	/***
	 * 绑定手机
	 */
	public void bindPhone(String phone,
						  String smsCode,
						  final PhoneBindCallback callback) {
		// Same phone checks as requestSmsCode, followed by a non-empty SMS code check.
		if (phone.trim().length() != 11) {
			callback.onBindResult(false,
					ResourceUtils.getString("m4399_ope_bind_phone_wrong_length"));
			return;
		} else if (!phone.trim().startsWith("1")) {
			callback.onBindResult(false,
					ResourceUtils.getString("m4399_ope_bind_phone_wrong_format"));
			return;
		} else if (TextUtils.isEmpty(smsCode.trim())) {
			callback.onBindResult(false,
					ResourceUtils.getString("m4399_ope_bind_phone_sms_code_no_null"));
			return;
		}
		AsyncHttpClient httpClient = new HttpClientImpl();
		RequestParams params = new RequestParams();

		params.put("device", SdkContext.getInstance().getDevice());
		params.put("phone", phone.trim());
		params.put("sms_code", smsCode.trim());
		AccountInfo accountInfo = SdkContext.getInstance().getAccountInfo();
		if (!TextUtils.isEmpty(accountInfo.getState())) {
			params.put("state", accountInfo.getState());
		}
		Logger.debug("bindPhone request");

		httpClient.post(ApiUrls.BIND_PHONE, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				callback.onBindResult(false,
						ResourceUtils.getString("m4399_ope_bind_phone_failure"));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null && response.optInt("code") == 200) {
					// The local bound flag becomes 1, so a later startPhoneBind answers has_bound
					// without opening the UI.
					SdkContext.getInstance().getAccountInfo().setPhoneBound(1);
					callback.onBindResult(true,
							ResourceUtils
									.getString("m4399_ope_bind_phone_success"));
					// Only success also notifies the static bind listener; every failure path
					// informs just the callback.
					phoneBindListener.onPhoneBindResult(
							1,
							ResourceUtils
									.getString("m4399_ope_bind_phone_success"));
				} else if (response != null && (response.optInt("code") == 607
						|| response.optInt("code") == 608)) {
					// Codes 607 and 608 report the not-logged-in message, but unlike ID binding
					// they do not log out here.
					callback.onBindResult(false,
							ResourceUtils
									.getString("m4399_ope_error_unlogin"));
				} else {
					String message = response != null ? response.optString("message")
							: ResourceUtils.getString("m4399_ope_bind_phone_failure");
					callback.onBindResult(false, message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				callback.onBindResult(false,
						ResourceUtils.getString("m4399_ope_bind_phone_failure"));
			}

		});
	}

	/**
	 * 打开绑定手机界面。
	 *
	 * @param activity        用于绑定手机所在的Activity
	 * @param bindPhoneResult 返回绑定手机结果的监听器
	 */
	public void startPhoneBind(Context activity,
							   OperateCenter.OnPhoneBindResultListener bindPhoneResult) {
		// Assigns the static field, so the listener replaces the previous one for every instance.
		this.phoneBindListener = bindPhoneResult;

		AccountInfo accountInfo = SdkContext.getInstance().getAccountInfo();
		if (!TextUtils.isEmpty(accountInfo.getState())
				&& AccountCenterManager.isPendingLogout()) {
			// Cached states 1, 3 and 4 are answered directly with their own code; any other value,
			// such as 2, opens the bind UI instead.
			if (accountInfo.getPhoneBound() == 1) {
				phoneBindListener.onPhoneBindResult(
						1,
						ResourceUtils
								.getString("m4399_ope_bind_phone_has_bound"));
			} else if (accountInfo.getPhoneBound() == 3) {
				phoneBindListener.onPhoneBindResult(
						3,
						ResourceUtils
								.getString("m4399_ope_bind_phone_no_set_bound"));
			} else if (accountInfo.getPhoneBound() == 4) {
				phoneBindListener
						.onPhoneBindResult(
								4,
								ResourceUtils
										.getString("m4399_ope_bind_phone_no_set_unbound"));
			} else {
				AccountCenter.showPhoneBind(activity);
			}
		} else {
			// Without a logged-in account, code 0 is reported and no UI is shown.
			phoneBindListener.onPhoneBindResult(
					0,
					ResourceUtils.getString("m4399_ope_no_login"));
		}
	}

	// 返回手机绑定结果处理接口
	private static OperateCenter.OnCheckPhoneBindStateListener checkStateListener = new OperateCenter.OnCheckPhoneBindStateListener() {
		@Override
		public void onCheckPhoneBindState(int resultCode, String msg) {
		}

	};
	/**
	 * Filled by the constructor and read by the state-check callbacks.
	 */
	private Map<Integer, String> stateMessages = new HashMap<Integer, String>();

	/**
	 * 查询绑定手机的绑定状态。该方法将进行异步请求，调用该方法后，在该方法返回后通过{@link
	 * OperateCenter.OnCheckPhoneBindStateListener} 将结果返回。
	 *
	 * @param checkPhoneBindResult 返回绑定手机结果的监听器
	 */
	public void queryPhoneBindState(
			final OperateCenter.OnCheckPhoneBindStateListener checkPhoneBindResult) {
		// Replaces the static state listener for all instances before any result can arrive.
		this.checkStateListener = checkPhoneBindResult;

		if (!TextUtils.isEmpty(SdkContext.getInstance().getAccountInfo().getState())
				&& AccountCenterManager.isPendingLogout()) {
			AsyncHttpClient httpClient = new HttpClientImpl();
			final AccountInfo accountInfo = SdkContext.getInstance().getAccountInfo();
			final RequestParams queryParams = new RequestParams();
			queryParams.put("device", SdkContext.getInstance().getDevice());
			queryParams.put("state", accountInfo.getState());
			// suid is added only when the game settings require it.
			if (SdkContext.getInstance().getGameSettings().isSuidRequired()) {
				queryParams.put("suid",
						SdkContext.getInstance().getAccountInfo().getSuid());
			}
			queryParams.put("top_bar", 1);
			Logger.debug("checkBindPhoneState: {" + ApiUrls.CHECK_PHONE_BIND + "}");
			httpClient.post(ApiUrls.CHECK_PHONE_BIND, queryParams,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable throwable,
											  JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Logger.debug("checkBindPhoneState, onFailure: [ statusCode="
									+ statusCode
									+ ", response="
									+ errorResponse
									+ "]");

							// Transport failures are logged as a login.web.request_url event
							// holding the request params, status, error body and throwable, then
							// reported as -1.
							JSONObject record = new JSONObject();
							try {
								record.put("params", queryParams.toString());
								RequestParams resp = new RequestParams();
								resp.put("statusCode", statusCode);
								if (errorResponse != null) {
									resp.put("errorResponse",
											errorResponse.toString());
								}
								if (throwable != null) {
									resp.put("throwable", throwable.toString());
								}
								record.put("response", resp.toString());
								EventLogger.log(
										"login.web.request_url",
										record);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							checkStateListener.onCheckPhoneBindState(-1,
									stateMessages.get(-1));
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							Logger.debug("checkBindPhoneState, onSuccess: [ statusCode="
									+ statusCode + ", response=" + response + "]");

							// A successful call without a body is logged and reported as -2 (check
							// failed).
							if (response == null) {
								JSONObject record = new JSONObject();
								try {
									record.put("params", queryParams.toString());
									RequestParams resp = new RequestParams();
									resp.put("statusCode", statusCode);
									record.put("response", resp.toString());
									EventLogger.log(
											"login.web.request_url",
											record);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								checkStateListener.onCheckPhoneBindState(-2,
										stateMessages.get(-2));
								return;
							}

							// code is read with optString and parsed by NetworkUtils.parseInt,
							// with 0 given as the second argument.
							int resultCode = NetworkUtils.parseInt(
									response.optString("code"), 0);
							JSONObject resultObject = response
									.optJSONObject("result");
							// Both code 200 and a result object are needed; otherwise the outcome
							// is -2.
							if (200 == resultCode && null != resultObject) {
								// 是否绑定好手机了
								int phoneBind = resultObject.optInt(
										"phone_bound", -2);
								// A missing phone_bound defaults to -2 and is cached on
								// AccountInfo as-is. A value absent from stateMessages, such as 5,
								// is reported with a null message.
								SdkContext.getInstance().getAccountInfo()
										.setPhoneBound(phoneBind);
								checkStateListener.onCheckPhoneBindState(
										phoneBind,
										stateMessages.get(phoneBind));
							} else {
								checkStateListener.onCheckPhoneBindState(-2,
										stateMessages.get(-2));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  String responseString,
											  Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);

							// Same event logging as the JSON failure overload, without an error
							// body.
							JSONObject record = new JSONObject();
							try {
								record.put("params", queryParams.toString());
								RequestParams resp = new RequestParams();
								resp.put("statusCode", statusCode);
								if (throwable != null) {
									resp.put("throwable", throwable.toString());
								}
								record.put("response", resp.toString());
								EventLogger.log(
										"login.web.request_url",
										record);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							Logger.debug("checkBindPhoneState, onFailure: [ statusCode="
									+ statusCode
									+ ", responseString="
									+ responseString
									+ "]");

							checkStateListener.onCheckPhoneBindState(-1,
									stateMessages.get(-1));
						}

					});
		} else {
			// Not logged in: code 0 is reported at once and no request is made.
			checkStateListener.onCheckPhoneBindState(
					0,
					stateMessages.get(0));
		}
	}
}
