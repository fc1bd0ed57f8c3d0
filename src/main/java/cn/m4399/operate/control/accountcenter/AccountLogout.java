/*
 * Logs the current account out locally and then tells the server. When no account state is stored,
 * logoutLocal only notifies the game's listener and no request is sent. Otherwise it ends the
 * account center session and clears the user store and the local session data. A POST then goes to
 * the logout url with the device code and the state read before anything was cleared. Whether the
 * server answers with success or either kind of failure, the game's listener is told when the
 * request ends, unless silent is set.
 */
package cn.m4399.operate.control.accountcenter;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.SdkContext;
import sdk.net.http.client.HttpClientImpl;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Informs the server about the logout of the current account.
 */
public class AccountLogout {

    /**
     * Logout just inform the server to change account states.
     *
     * @param fromUserCenter passed on to onUserAccountLogout
     * @param silent         if true, keeps the session store and does not notify
     *                       the listener after the request
     */
    public static void logout(final boolean fromUserCenter, final boolean silent) {
        SdkContext context = SdkContext.getInstance();
        // Captured up front, before the stores are cleared below, and reused as the request's
        // state parameter.
        final String state = context.getAccountInfo().getState();

        // Clear the local session.
        if (!silent) {
            context.getSessionStore().clear();
        }

        // True means no account state was stored. The listener was already notified inside
        // logoutLocal, even when silent is set, so no request is sent.
        if (logoutLocal(fromUserCenter)) {
            return;
        }

        AsyncHttpClient asyncHttpClient = new HttpClientImpl();
        RequestParams params = new RequestParams();
        params.put("device", context.getDeviceCode());
        params.put("state", state);

        Logger.debug("logout, params: " + params);

        asyncHttpClient.post(ApiUrls.logoutUrl, params, new JsonHttpResponseHandler() {

            // Each of the three outcome handlers calls this, so the result of the request never
            // changes whether the game is told; only silent suppresses it.
            private void notifyLogout() {
                if (!silent) {
                    // Tell game the logout finished.
                    OperateCenter.getInstance().getOnInitGloabListener()
                            .onUserAccountLogout(fromUserCenter);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.debug("onFailure: [ statusCode=" + statusCode + ", responseString="
                        + responseString + "]");
                notifyLogout();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
                notifyLogout();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.debug("onFailure: [ statusCode=" + statusCode + ", errorResponse="
                        + errorResponse + "]");
                notifyLogout();
            }
        });
    }

    /**
     * Returns true when no state is stored, meaning the logout is already complete. Returns false
     * after tearing down the logged-in account locally, meaning the server still has to be told.
     */
    private static boolean logoutLocal(boolean fromUserCenter) {
        SdkContext context = SdkContext.getInstance();
        boolean logouted;
        if (NetworkUtils.isEmpty(context.getAccountInfo().getState())) {
            Logger.debug("logout, not logging: " + context.getAccountInfo());
            logouted = true;
            // Notify the game even though no account was logged in.
            OperateCenter.getInstance().getOnInitGloabListener()
                    .onUserAccountLogout(fromUserCenter);
        } else {
            // Ends the account center session and clears its pending-logout flag before the user
            // store and the local part of the session store are emptied.
            AccountCenterManager.logout();
            AccountCenterManager.setPendingLogout(false);
            context.getUserStore().clear();
            context.getSessionStore().clearLocal();
            logouted = false;
        }
        return logouted;
    }
}
