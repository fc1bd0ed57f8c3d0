/*
 * Logs the current account out, clearing local login state before telling the server, and reports
 * through a LogoutCallback. With no stored login state it reports success at once and sends no
 * request.
 */
package cn.m4399.operate.verify;

import cn.m4399.operate.control.accountcenter.AccountCenterManager;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

import sdk.net.http.client.HttpClientImpl;

import org.apache.http.Header;
import org.json.JSONObject;

public class LogoutPresenter implements VerifyPresenter {

    private HttpClientImpl httpClient = new HttpClientImpl();
    private LogoutCallback callback;

    public LogoutPresenter(LogoutCallback logoutCallback) {
        callback = logoutCallback;
    }

    /**
     * Stops the logout request if it is still pending; the local state cleared by logout stays
     * cleared.
     */
    public void cancel() {
        httpClient.cancelAllRequests(true);
    }

    /**
     * Local logout happens before the request is sent. The account center, the pending-logout flag
     * and the user session are therefore already reset even if the server call then fails and
     * onError is reported.
     */
    public void logout() {
        SdkContext ctx = SdkContext.getInstance();
        String state = ctx.getAccountInfo().getState();
        if (NetworkUtils.isEmpty(state)) {
            // 没有登录状态时无需请求服务端注销
            callback.onSuccess();
            return;
        }
        AccountCenterManager.logout();
        AccountCenterManager.setPendingLogout(false);
        SdkContext.getInstance().getUserSession().clear();
        RequestParams params = new RequestParams();
        params.put("device", ctx.getDevice());
        // The server is told which login state to end, using the state read before the local
        // session was cleared.
        params.put("state", state);
        Logger.debug("logout, params: " + params);

        httpClient.post(ApiUrls.LOGOUT_URL, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Logger.debug("onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                        // The raw-text failure path reports a fixed message, while the JSON
                        // failure path below reports the localized network error text.
                        callback.onError("注销失败");
                    }

                    // Any parsed JSON response counts as success; its code field is not examined.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger.debug("onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        callback.onError(ResourceUtils.getString("m4399_ope_verify_network_err_text"));
                    }
                }
        );
    }

    public static interface LogoutCallback {
        void onSuccess();
        void onError(String msg);
    }
}
