/*
 * Runs one recharge. recharge() stores the amount, mark, subject and an optional listener,
 * validates the amount and the mark, then either loads server config first or sends the order
 * request directly. requestRecharge posts the order to RECHARGE_URL behind a progress dialog; a
 * code 200 reply carries a token that payWithToken hands to PaymentManager. Validation, config,
 * request and payment outcomes all reach the single rechargeListener. The request state lives in
 * instance fields, so a second recharge() made before the first finishes would overwrite them.
 */
package cn.m4399.operate.recharge;

import android.content.Context;
import android.util.Base64;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.ConfigLoader;
import cn.m4399.operate.stats.ErrorCodes;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

import sdk.net.http.client.HttpClientImpl;
import rechargesdk.lib.pay.OrderParams;
import rechargesdk.lib.pay.PaymentManager;

public class RechargeHelper {
    private int amount;
    private String mark;
    private String subject;
    /**
     * Becomes true once setRechargeInfo receives non-null config and is never reset, so every
     * later recharge skips loading config.
     */
    private boolean paramsReady;
    /**
     * Read each time an order request is built, so setJeLocked affects the next request, not one
     * already sent.
     */
    private boolean jeLocked;

    private PaymentManager paymentManager;
    private final SdkContext globalContext;
    /**
     * The no-op default lets the failure paths call the listener even when recharge() received
     * null. A non-null listener replaces it and is kept for later calls.
     */
    private OperateCenter.OnRechargeFinishedListener rechargeListener = new OperateCenter.OnRechargeFinishedListener() {
        @Override
        public void onRechargeFinished(boolean isSuccess, int statusCode, String message) {
        }
    };

    public RechargeHelper(Context context) {
        this.globalContext = SdkContext.getInstance();
        this.paymentManager = new PaymentManager(context);
    }

    /**
     * Accepts 1 to 50000 inclusive. For example, 0 or 50001 reports code 67 and stops the recharge
     * before any network call.
     */
    private boolean validateAmount() {
        if (amount < 1 || amount > 50000) {
            rechargeListener.onRechargeFinished(false, 67,
                    ResourceUtils.getString("m4399_ope_pay_failed_je_error"));
            return false;
        }

        return true;
    }

    private boolean validateMark() {
        // A missing (null) mark is reported with code 68; an empty mark passes both checks.
        if (mark == null) {
            rechargeListener.onRechargeFinished(false, 68,
                    ResourceUtils.getString("m4399_ope_pay_failed_mark_missing_error"));
            return false;
        }
        int markLen = mark.length();
        // The length check runs before the character scan. A 40-character mark therefore reports
        // the length error even if it also contains disallowed characters.
        if (markLen > 32) {
            rechargeListener.onRechargeFinished(false, 68,
                    ResourceUtils.getString("m4399_ope_pay_failed_mark_length_error"));
            return false;
        }

        // The characters a mark may hold: letters, digits, '_', '|' and '-'.
        String allowedChars = "1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM_|-";
        for (int i = 0; i < markLen; i++) {
            char markChar = mark.charAt(i);
            // Only the first disallowed character is reported, appended in quotes to the message.
            // For example, "ab#1" fails at '#'.
            if (allowedChars.indexOf(markChar) == -1) {
                rechargeListener.onRechargeFinished(
                        false, 68,
                        ResourceUtils.getString("m4399_ope_pay_failed_mark_char_error") + "'" + markChar + "'");
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the sdk_sign value by concatenating, in this order, the app key, "77", the amount,
     * the mark, the uid, the URL-encoded user name and the token. The string is Base64-encoded
     * (URL-safe, no wrap) from its default-charset bytes, hashed with NetworkUtils.hash, and cut
     * down. If URL encoding fails, the raw name is used instead.
     */
    private String buildSdkSign() {
        final SdkContext sdkContext = SdkContext.getInstance();
        String username = sdkContext.getUser().getName();
        try {
            username = URLEncoder.encode(username, "UTF-8");
        } catch (UnsupportedEncodingException exception) {
            Logger.warn("URLEncode error: %s", exception.getMessage());
        }

        StringBuffer tempSign = new StringBuffer();
        tempSign.append(sdkContext.getGameConfig().getAppKey())
                .append("77")
                .append(String.valueOf(amount))
                .append(mark)
                .append(sdkContext.getUser().getUid())
                .append(username)
                .append(sdkContext.getUser().getToken());

        // substring(8, 24) keeps the 16 characters at indices 8 through 23, so the hash text must
        // be at least 24 characters long.
        return NetworkUtils.hash(
                Base64.encodeToString(tempSign.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)).substring(8, 24);
    }


    private void requestRecharge(final Context context) {
        // setJeLocked only stores the flag, so it is copied into PaymentManager here on each
        // request.
        paymentManager.setJeLocked(jeLocked);

        final AsyncHttpClient client = new HttpClientImpl();
        final RequestParams params = new RequestParams();
        params.put("device", globalContext.getDevice());
        params.put("state", globalContext.getUser().getState());
        params.put("mark", mark);
        // This value matches the "77" that buildSdkSign puts into the signature.
        params.put("pay_type", "77");
        params.put("token", globalContext.getUser().getToken());
        params.put("subject", subject);
        params.put("pay_money", String.valueOf(amount));
        params.put("jelock", jeLocked ? "1" : "0");
        params.put("sdk_sign", buildSdkSign());
        params.put("rtnType", "info");
        params.put("server", globalContext.getUser().getServer());
        params.put("body", globalContext.getGameConfig().getGameKey());

        Logger.debug("rechargeImp,:{" + ApiUrls.RECHARGE_URL + "}");
        // Created before posting so that onStart can show it and onFinish can dismiss it,
        // bracketing the request.
        final FtnnProgressDialog progressDialog =
                new FtnnProgressDialog(context, ResourceUtils.getString("m4399_ope_requesting_recharge"));
        client.post(ApiUrls.RECHARGE_URL, params, new JsonHttpResponseHandler() {
@Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");

                // A null body is treated like a transport failure and reported as code -2.
                if (response == null) {
                    reportError();
                    return;
                }

                // Dispatches on the body's code. 200 with a result object continues to payment
                // using result.token. 606 fails with the unlogin string. 58 is reported as success
                // with the server's message. Any other code, including 200 without a result, fails
                // with the server's code and message.
                if (response.optInt("code") == 200 && response.optJSONObject("result") != null) {
                    payWithToken(context, response.optJSONObject("result").optString("token"));
                } else if (response.optInt("code") == 606) {
                    rechargeListener.onRechargeFinished(false,
                            response.optInt("code"), ResourceUtils.getString("m4399_ope_error_unlogin"));
                } else if (response.optInt("code") == 58) {
                    rechargeListener.onRechargeFinished(true,
                            response.optInt("code"), response.optString("message"));
                } else {
                    rechargeListener.onRechargeFinished(false,
                            response.optInt("code"), response.optString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug("onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");

                reportError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug("onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");

                reportError();
            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            // Both onFailure variants and a null body share code -2, whose text comes from
            // errorMessage.
            private void reportError() {
                rechargeListener.onRechargeFinished(false, -2, errorMessage(-2));
            }
        });
    }

    public void setJeLocked(boolean locked) {
        this.jeLocked = locked;
    }

    /**
     * Builds OrderParams from the SDK options, the game keys and the user's current server. When
     * data is non-null, it passes the data to PaymentManager and marks the params ready. With null
     * data, paramsReady keeps its previous value, so the next recharge() loads config again.
     */
    public void setRechargeInfo(JSONObject data) {
        final SdkContext sdkContext = SdkContext.getInstance();
        final String server = sdkContext.getUser().getServer();
        final OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        new OrderParams.OrderParamsBuilder()
                .setDebug(config.isDebugEnabled())
                .setGameKey(sdkContext.getGameConfig().getGameKey())
                .setAppKey(sdkContext.getGameConfig().getAppKey())
                .setOrientation(config.getOrientation())
                .setJeLocked(jeLocked)
                .setServer(server)
                .build();

        if (null != data) {
            paymentManager.setConfig(data);
            paramsReady = true;
        }
    }

    public void recharge(final Context context, final int money, final String mark, final String subject,
                         OperateCenter.OnRechargeFinishedListener listener) {
        amount = money;
        this.mark = mark;
        this.subject = subject;
        if (null != listener) {
            rechargeListener = listener;
        }

        // Each validator has already notified the listener on failure, so returning here ends the
        // call without any request.
        if (!validateAmount()) return;
        if (!validateMark()) return;

        // Init parameters for recharge, then do recharge
        if (!paramsReady) {
            loadConfigAndRecharge(context);
        } else {
            requestRecharge(context);
        }
    }

    /**
     * Loads config through the application context, passing false as the first argument. On
     * success it applies the config and sends the order; on failure it reports code 66.
     */
    private void loadConfigAndRecharge(final Context context) {
        new ConfigLoader(context.getApplicationContext())
                .load(false, new ConfigLoader.ConfigCallback() {
                    @Override
                    public void onConfigLoaded(JSONObject response) {
                        setRechargeInfo(response);
                        requestRecharge(context);
                    }

                    @Override
                    public void onConfigFailed() {
                        rechargeListener.onRechargeFinished(
                                false, 66,
                                errorMessage(66));
                    }
                });
    }

    /**
     * Builds PaymentManager's parameter map from the order token, the current user and the stored
     * amount, mark and subject. suid is added only when the game config enables it.
     */
    private void payWithToken(final Context context, final String token) {
        HashMap<String, String> payInfo = new HashMap<String, String>();
        payInfo.put("token", token);
        payInfo.put("uid", globalContext.getUser().getUid());
        payInfo.put("uname", globalContext.getUser().getName());
        payInfo.put("server", globalContext.getUser().getServer());
        payInfo.put("mark", mark);
        payInfo.put("subject", subject);
        payInfo.put("je", String.valueOf(amount));
        payInfo.put("jelock", "1");
        if (globalContext.getGameConfig().isSuidEnabled()) {
            payInfo.put("suid", globalContext.getUser().getSuid());
        }
        payInfo.put("device_info", SdkContext.getInstance().getDevice());

        Logger.debug("RechargeHelper, pay params: " + payInfo);
        paymentManager.pay(context, payInfo, new PaymentManager.PayCallback() {
            @Override
            public void onFinished(boolean success, int code, String message) {
                // The payment result is forwarded to the listener unchanged.
                rechargeListener.onRechargeFinished(success, code, message);
            }
        });
    }

    /**
     * Looks up the code in ErrorCodes.MESSAGES and falls back to the unknown-error string for any
     * code not listed.
     */
    private String errorMessage(int code) {
        return ErrorCodes.MESSAGES.get(code, ResourceUtils.getString("m4399_ope_pay_failed_unknown_error"));
    }
}
