package cn.m4399.operate.stats;

import org.json.JSONObject;

import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import sdk.net.http.client.HttpClientImpl;

/**
 * Sends the SDK's events (what happened, with its details) to the statistics API; nothing waits
 * for the answer.
 */
public class EventLogger {

    public static void log(String event, JSONObject content) {
        RequestParams params = new RequestParams();
        params.put("event", event);
        params.put("content", String.valueOf(content));
        params.put("device", SdkContext.getInstance().getDevice());
        new HttpClientImpl().post(ApiUrls.EVENT_URL, params, new JsonHttpResponseHandler());
    }

    public static void logEvent(String event, JSONObject content) {
        log(event, content);
    }

    public static void report(String event, JSONObject content) {
        log(event, content);
    }
}
