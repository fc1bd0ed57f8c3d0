/*
 * Submits real-name ID-card binding for the logged-in account. bindIdCard accepts only names made
 * of Chinese characters locally, then posts device, login state, trimmed name and ID number to
 * BIND_ID_CARD. Code 200 copies the returned id_info flags into AccountInfo and reports success;
 * 607 and 608 log the user out and show a not-logged-in message; any other code passes the server
 * message to the callback. Both failure overloads report a fixed bind-failure string.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Dialog;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

import sdk.net.http.client.HttpClientImpl;

import org.apache.http.Header;
import org.json.JSONObject;

public class AccountCenterRequest {

	/**
	 * Receives the bind outcome. On failure, message is a localized string or the server's
	 * message.
	 */
	public interface AccountCenterCallback {
		void onResult(boolean success, String message);
	}

	public void bindIdCard(final Dialog dialog, String realName, String idSerial,
			final AccountCenterCallback callback) {
		// The name is tested against one or more characters in the CJK ideograph range U+4E00 to
		// U+9FA5; a mismatch reports the Chinese-only message and no request is sent. idSerial is
		// not checked locally.
		if (!NetworkUtils.matches("[\u4e00-\u9fa5]+", realName)) {
			callback.onResult(false,
					ResourceUtils.getString("m4399_ope_bind_id_real_name_limit_chinese"));
			return;
		}
		AsyncHttpClient httpClient = new HttpClientImpl();
		RequestParams params = new RequestParams();

		params.put("device", SdkContext.getInstance().getDevice());
		params.put("state", SdkContext.getInstance().getAccountInfo().getState());
		params.put("real_name", realName.trim());
		params.put("id_serial", idSerial.trim());
		params.put("top_bar", true);
		Logger.debug("bindId request");

		// The server's JSON code field decides the outcome, not the HTTP status.
		httpClient.post(ApiUrls.BIND_ID_CARD, params, new JsonHttpResponseHandler() {

			// Called when the error body parsed as JSON; the overload below handles a non-JSON
			// body.
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				callback.onResult(false, ResourceUtils.getString("m4399_ope_id_bind_failure"));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// optInt yields 0 when code is missing, which falls through to the default branch.
				int resultCode = response.optInt("code");
				switch (resultCode) {
					case 200:
						// The id_info fields are applied only when both result and id_info exist,
						// but the callback still reports success without them.
						if (response.optJSONObject("result") != null) {
							if (response.optJSONObject("result").optJSONObject(
									"id_info") != null) {
								// Missing keys default to false or 0 through optBoolean and
								// optInt.
								boolean idChecked = response.optJSONObject("result")
										.optJSONObject("id_info")
										.optBoolean("id_checked_real");
								boolean idcardEditable = response
										.optJSONObject("result")
										.optJSONObject("id_info")
										.optBoolean("idcard_editable");
								int idcardState = response.optJSONObject("result")
										.optJSONObject("id_info")
										.optInt("idcard_state");
								SdkContext.getInstance().getAccountInfo().setIdCheckedReal(idChecked);
								SdkContext.getInstance().getAccountInfo().setIdcardState(idcardState);
								SdkContext.getInstance().getAccountInfo().setIdcardEditable(idcardEditable);
								// Lets observers react after all three id fields have been
								// updated.
								SdkContext.getInstance().getStateObserver().onIdInfoChanged();
							}
						}
						callback.onResult(true, "");
						break;
					// In this branch the callback is not called. The bind dialog is dismissed and
					// a not-logged-in message is shown through the application context.
					case 607:
					case 608:
						OperateCenter.getInstance().logout();
						SdkContext.getInstance().getStateObserver().onLogout();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						DialogUtils.showMessage(SdkContext.getInstance()
										.getAppContext(),
								ResourceUtils.getString("m4399_ope_error_unlogin"));
						break;
					default:
						// optString returns an empty string when the server sends no message.
						String message = response.optString("message");
						callback.onResult(false, message);
						break;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				callback.onResult(false, ResourceUtils.getString("m4399_ope_id_bind_failure"));
			}

		});
	}
}
