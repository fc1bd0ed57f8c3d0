/*
 * Completes logins started in a web page or through single sign-on, and passes the result to
 * AccountCallback.onLoginResult. interceptUrl fetches a login URL. On code 100 or 101 it feeds the
 * reply to parseLoginResponse, which fills the session's AccountInfo; on code 102 with user and
 * config objects it opens a SyncGameUserDialog instead. onSSOLoginSuccess posts a refresh token to
 * the SSO endpoint and treats codes 200 and 10219 in the same two ways. parseLoginResponse is also
 * exposed to JavaScript, and it reads the URL and state given to setUrl.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.text.Html;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.device.AccountInfo;
import cn.m4399.operate.device.GameInfo;
import cn.m4399.operate.control.syncuser.SyncConfigParser;
import cn.m4399.operate.control.syncuser.SyncGameUserDialog;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.operate.login.onekey.core.OperateSdk;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.net.http.client.HttpClientImpl;

public class LoginUrlHandler {
    /**
     * Both the target for login results and the screen finished after most outcomes. When it is
     * null, results are not reported at all.
     */
    private Activity activity;
    private LoadErrorListener listener = null;
    private String url;
    private String state;

    // 保证只能发起一次登录请求
    private boolean loginInProgress;

    public LoginUrlHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Repeat calls are no-ops while a request is in flight and also after a login has gone
     * through. The flag is cleared only on a network failure or an unrecognised code, never after
     * code 100, 101 or a complete 102.
     */
    public void interceptUrl(String url) {
        if (loginInProgress) {
            return;
        }

        loginInProgress = true;
        AsyncHttpClient httpClient = new HttpClientImpl();

        httpClient.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, Throwable e, JSONObject jsonObject) {
                super.onFailure(i, headers, e, jsonObject);
                loginInProgress = false;
                DialogUtils.showToast(OperateSdk.getAppContext(), ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(i, headers, jsonObject);
                Logger.d(" response: " + jsonObject);

                // The result object is only needed for the 102 branch. For 100 and 101 the whole
                // reply is turned back into a string and parsed again by parseLoginResponse.
                JSONObject result = jsonObject.optJSONObject("result");

                if (jsonObject.optString("code").equals("100") || jsonObject.optString("code").equals("101")) {
                    parseLoginResponse(jsonObject.toString());
                    // Records a web login in both the 100/101 and 102 branches.
                    SdkContext.getInstance().saveLoginType("LOGIN_TYPE_WAP", true);

                    if (activity != null) {
                        activity.finish();
                    }

                } else if (jsonObject.optString("code").equals("102") && result != null && result.optJSONObject("user") != null && result.optJSONObject("config") != null) {
                    JSONObject user = result.optJSONObject("user");
                    JSONObject config = result.optJSONObject("config");

                    // Shown on the session's activity, not on this handler's activity, which is
                    // finished just below.
                    SyncGameUserDialog dialog = new SyncGameUserDialog(
                            SdkContext.getInstance().getActivity(),
                            user,
                            new SyncConfigParser().parse(config),
                            null,
                            null);
                    dialog.show();

                    SdkContext.getInstance().saveLoginType("LOGIN_TYPE_WAP", true);

                    if (activity != null) {
                        activity.finish();
                    }

                } else {
                    Logger.w(" response: code is not 100 or 101");
                    // Clearing the flag lets the page try again with another URL.
                    loginInProgress = false;
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                loginInProgress = false;
                DialogUtils.showToast(OperateSdk.getAppContext(), ResourceUtils.getString("m4399_ope_verify_network_err_text"));
            }
        });
    }


    /**
     * Unlike interceptUrl, this has no in-flight guard. The progress dialog is shown in onStart
     * and dismissed in onFinish. The body carries the refresh token, the device string built from
     * the argument, source=third for third-party sign-ons, and the account suid when the game
     * requires one. The state parameter, which shadows the field set by setUrl, is handed to
     * parseFrom on success.
     */
    public void onSSOLoginSuccess(String refreshToken, final String device, final String state, boolean fromThirdParty) {
        if (activity == null) {
            return;
        }

        final FtnnProgressDialog progress = new FtnnProgressDialog(activity, ResourceUtils.getString("m4399_ope_loading_page"));
        AsyncHttpClient httpClient = new HttpClientImpl();
        RequestParams params = new RequestParams();
        params.add("refresh_token", refreshToken);
        if (fromThirdParty) {
            params.add("source", "third");
        }
        params.add("device", SdkContext.getInstance().buildDeviceParam(device));
        GameInfo gameInfo = SdkContext.getInstance().getGameInfo();
        if (gameInfo.isSuidRequired()) {
            params.put("suid", SdkContext.getInstance().getAccountInfo().getSuid());
        }

        Logger.d("SSO Login: " + params + ApiUrls.SSO_LOGIN);

        httpClient.post(ApiUrls.SSO_LOGIN, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                progress.show();
                super.onStart();
            }

            @Override
            public void onFinish() {
                if (progress != null) {
                    progress.dismiss();
                }
                super.onFinish();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Logger.i("SSO LOGIN FAILURE RESULT: " + s);
                // Failure is reported with code 17, the same code parseLoginResponse uses for
                // failure, and then the activity is finished.
                notifyLoginResult(false, 17, null);

                if (activity != null) {
                    activity.finish();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                Logger.i("SSO LOGIN SUCCESS RESULT: " + jsonObject);
                int code = jsonObject.optInt("code");
                JSONObject result = jsonObject.optJSONObject("result");
                // Code 200 with a result fills the session account through parseFrom and reports
                // success with 16. Code 10219 with user and config opens the sync dialog and
                // reports nothing. Any other reply reports failure. The activity is finished in
                // every branch.
                if (code == 200 && result != null) {
                    AccountInfo accountInfo = SdkContext.getInstance().getAccountInfo().parseFrom(result, state);
                    notifyLoginResult(true, 16, accountInfo);
                } else if (code == 10219 && result != null && result.optJSONObject("user") != null && result.optJSONObject("config") != null) {
                    JSONObject user = result.optJSONObject("user");
                    JSONObject config = result.optJSONObject("config");

                    SyncGameUserDialog dialog = new SyncGameUserDialog(
                            SdkContext.getInstance().getActivity(),
                            user,
                            new SyncConfigParser().parse(config),
                            null,
                            null);
                    dialog.show();
                } else {
                    notifyLoginResult(false, 17, null);
                }

                if (activity != null) {
                    activity.finish();
                }
            }
        });

    }


    /**
     * Called by interceptUrl and callable from page JavaScript. A null response does nothing, and
     * malformed JSON is swallowed, so neither reports a result. For 100 or 101 with a result
     * object, it reuses the session AccountInfo or creates one, and sets it back on the session
     * before filling it.
     */
    @JavascriptInterface
    public void parseLoginResponse(String response) {
        Logger.d("parseLoginResponse: " + response);
        try {
            if (response != null) {
                JSONObject json = new JSONObject(response);
                String code = json.optString("code");
                JSONObject result = json.optJSONObject("result");
                if ((code.equals("100") || code.equals("101")) && result != null) {

                    AccountInfo accountInfo = SdkContext.getInstance().getAccountInfo();
                    if (accountInfo == null) {
                        accountInfo = new AccountInfo();
                    }
                    SdkContext.getInstance().setAccountInfo(accountInfo);

                    // A 101 reply with a user object stores the user JSON, the type (-1 if
                    // absent), the HTML-unescaped url (for example "&amp;" becomes "&"), the URL
                    // from setUrl as the refresh token, and the state from setUrl. Other success
                    // replies update the account from the whole result object.
                    if (code.equals("101") && result.optJSONObject("user") != null) {
                        accountInfo.setUserJson(result.getJSONObject("user"));
                        accountInfo.setType(result.optInt("type", -1));
                        accountInfo.setLoginUrl(Html.fromHtml(result.optString("url", "")).toString());
                        accountInfo.setRefreshToken(this.url);
                        accountInfo.setState(state);
                    } else {
                        accountInfo.updateFromJson(result);
                    }

                    //登录成功
                    notifyLoginResult(true, 16, accountInfo);
                } else {

                    // The page's error description goes to the LoadErrorListener only when both
                    // error fields exist, and this branch relies on setListener having been
                    // called. Failure is reported either way.
                    if (json.has("error") && json.has("error_description")) {
                        try {
                            String error_description = json.getString("error_description");
                            listener.onLoadError(error_description);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    notifyLoginResult(false, 17, null);
                }
            }
        } catch (JSONException e) {

        }
    }

    public void setListener(LoadErrorListener listener) {
        this.listener = listener;
    }

    /**
     * Both values are read by parseLoginResponse for a 101 reply, so this must run before that
     * reply is parsed.
     */
    public void setUrl(String url, String state) {
        this.url = url;
        this.state = state;
    }

    /**
     * Reports only when an activity exists; with a null activity the result is dropped.
     */
    private void notifyLoginResult(boolean success, int code, AccountInfo accountInfo) {
        if (activity != null) {
            AccountCallback.onLoginResult(success, code, accountInfo, activity);
        }
    }
}
