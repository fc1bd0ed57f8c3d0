package cn.m4399.operate.control.accountcenter;

import org.apache.http.Header;
import org.json.JSONObject;

import cn.m4399.operate.device.CustomerServiceInfo;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.ResourceUtils;
import sdk.net.http.client.HttpClientImpl;

/**
 * Loads the customer-service contacts for the logged-in player; a failure is only shown.
 */
public class ContactServiceLoader {

    public interface ContactCallback {
        void onLoaded(CustomerServiceInfo info);
    }

    /**
     * The callback runs only on success, meaning code 200 with a "result" object. Every failure
     * shows a toast instead, and the caller hears nothing back.
     */
    public static void load(final ContactCallback callback) {
        RequestParams params = new RequestParams();
        // These fields need a logged-in account, since the state and the device identify the
        // player.
        params.put("state", SdkContext.getInstance().getAccountInfo().getState());
        params.put("device", SdkContext.getInstance().getDevice());
        new HttpClientImpl().post(ApiUrls.CONTACT_SERVICE_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                if (response.optInt("code") == 200 && result != null) {
                    callback.onLoaded(new CustomerServiceInfo(result));
                } else {
                    fail();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                fail();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fail();
            }
        });
    }

    /**
     * It uses the application context, so the toast shows without an activity.
     */
    private static void fail() {
        DialogUtils.showToast(SdkContext.getInstance().getAppContext(), ResourceUtils.getString("m4399_ope_error_known"));
    }
}
