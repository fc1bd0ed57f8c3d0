/*
 * Keeps the current user's delayed coupons and a per-coupon countdown. fetchCoupons fills the
 * coupon list from the server and restarts the countdown. resumeCountdown rebuilds the delays map
 * from the coupons, overlays values saved in preferences and starts a once-a-second tick on the
 * main looper. Each tick lowers the positive delays, saves them, sends the map to observers, shows
 * a hint banner when a delay reaches zero, and reschedules itself while any delay is still
 * positive. delayCoupon sends a separate signed request and only reports its outcome through its
 * callback.
 */
package cn.m4399.operate.coupon;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.RequestSigner;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.widget.HintBannerView;
import cn.m4399.recharge.model.Coupon;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.result.OperateResult;
import app.core.result.ResultCallback;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import sdk.net.http.client.HttpClientImpl;

public class CouponRepository extends Observable {

    /**
     * Changed in place: fetchCoupons clears and refills it, removeCoupon deletes from it, and
     * getCoupons hands out this same list.
     */
    private ArrayList<Coupon> coupons = new ArrayList<>();

    /**
     * Bound to the main looper, so ticks, observer calls and the banner run on the main thread
     * whatever thread starts the countdown.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Counts every coupon delay down once per second
            if (msg.what == 1106) {
                // Observers are notified while a just-reached zero is still 0; hasExpiredDelay
                // then turns it into -1 in the same map object they were given.
                tickDelays();
                saveDelays();
                setChanged();
                notifyObservers(delays);
                Logger.verbose("current remain delays:" + delays.toString());
                // Fires once per coupon reaching zero, since the zero becomes -1 and negative
                // values are never lowered again.
                if (hasExpiredDelay()) {
                    HintBannerView.show();
                }
                // Zero and negative entries leave maxDelay at 0. For example, delays of 2 and -1
                // give a tick down to 1, then a tick down to 0 that shows the banner and stops.
                if (maxDelay() > 0) {
                    handler.sendMessageDelayed(handler.obtainMessage(1106), 1000);
                } else {
                    stopCountdown();
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Maps uid-cid keys to the remaining count, lowered by one per tick; -1 marks a delay that ran
     * out and was already announced.
     */
    private JSONObject delays = new JSONObject();

    private SdkContext getSdkCore() {
        return SdkContext.getInstance();
    }

    private String getUid() {
        return getSdkCore().getUserInfo().getUid();
    }

    /**
     * Removes any pending tick first so only one tick chain runs at a time.
     */
    private void resumeCountdown() {
        stopCountdown();
        reloadDelays();
        if (maxDelay() > 0) {
            sendTick();
        } else {
            Logger.info("you do not need to count down");
        }
    }

    /**
     * Starts over from the coupon list: user 42 with coupon 7 gives the key 42-7 holding that
     * coupon's own delay.
     */
    private void buildDelayJson() {
        delays = new JSONObject();
        for (Coupon coupon : coupons) {
            try {
                delays.put(getUid() + "-" + coupon.getCid(), coupon.getDelay());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty map deletes the saved entry rather than storing an empty object.
     */
    private void saveDelays() {
        String key = getUid() + "-DELAY-COUPON";
        if (delays.length() == 0) {
            SdkContext.getInstance().removePreference(key);
        } else {
            SdkContext.getInstance().putPreference(key, delays.toString());
        }
    }

    /**
     * The first tick runs at once; the handler queues each later one 1000 ms after the previous
     * one.
     */
    private void sendTick() {
        handler.sendMessage(handler.obtainMessage(1106));
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
    }

    /**
     * Only positive values drop by one, so 0 and -1 stay as they are.
     */
    private void tickDelays() {
        try {
            Iterator iterator = delays.keys();
            while (iterator.hasNext()) {
                String cid = (String) iterator.next();
                Integer delay = (Integer) delays.get(cid);
                if (delay > 0) {
                    delays.put(cid, delay - 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing and unparsable saved data both give an empty object, and reloadDelays then keeps the
     * delays built from the coupons.
     */
    private JSONObject loadSavedDelays() {
        String key = getUid() + "-DELAY-COUPON";
        String saved = getSdkCore().getPreference(key, "");

        if (TextUtils.isEmpty(saved)) {
            return new JSONObject();
        }

        JSONObject json;
        try {
            json = new JSONObject(saved);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        return json;
    }

    /**
     * Starts from 0, so an empty map, or one with only zero and negative values, gives 0 and the
     * countdown stops.
     */
    private int maxDelay() {
        int max = 0;
        try {
            Iterator iterator = delays.keys();
            while (iterator.hasNext()) {
                String cid = (String) iterator.next();
                int delay = (Integer) delays.get(cid);
                max = delay > max ? delay : max;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return max;
    }

    /**
     * Has a side effect: every entry that is exactly 0 is set to -1, so a second call finds
     * nothing new for it.
     */
    private boolean hasExpiredDelay() {
        Iterator iterator = delays.keys();
        boolean hasExpired = false;
        try {
            while (iterator.hasNext()) {
                String cid = (String) iterator.next();
                Integer delay = (Integer) delays.get(cid);
                if (delay == 0) {
                    delays.put(cid, -1);
                    hasExpired = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hasExpired;
    }

    public void stopCountdown() {
        handler.removeMessages(1106);
    }

    public ArrayList<Coupon> getCoupons() {
        return coupons;
    }

    /**
     * Starts from 86400 (24 * 60 * 60), which is returned when the map is empty. Expired entries
     * count too, so their -1 can be the result.
     */
    public int minDelay() {
        int min = 24 * 60 * 60;
        try {
            Iterator iterator = delays.keys();
            while (iterator.hasNext()) {
                String cid = (String) iterator.next();
                int delay = (Integer) delays.get(cid);
                min = delay < min ? delay : min;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return min;
    }

    public boolean hasCoupons() {
        return getCoupons().size() > 0;
    }


    /**
     * Saved values win over fetched ones for keys present in both, so a countdown resumes where it
     * was saved. Saved keys for coupons not in the list are ignored. The merged values are written
     * back into each Coupon; for example, a fetched delay of 30 and a saved 12 for key 42-7 give
     * 12 in both.
     */
    public void reloadDelays() {
        buildDelayJson();
        JSONObject savedDelays = loadSavedDelays();
        try {
            Iterator localDelays = delays.keys();
            while (localDelays.hasNext()) {
                String key = (String) localDelays.next();
                if (!savedDelays.isNull(key)) {
                    delays.put(key, savedDelays.get(key));
                }
            }

            for (Coupon coupon : coupons) {
                String key = getUid() + "-" + coupon.getCid();
                Object delay = delays.get(key);
                if (delay != null) {
                    coupon.setDelay((Integer) delay);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the delay entry, saves the map, and removes every coupon with that cid; a running
     * tick chain goes on for the rest.
     */
    public void removeCoupon(String couponId) {
        delays.remove(getUid() + "-" + couponId);
        saveDelays();
        Iterator<Coupon> iterator = coupons.iterator();
        while (iterator.hasNext()) {
            Coupon coupon = iterator.next();
            if (coupon.getCid().equals(couponId)) {
                iterator.remove();
            }
        }
    }


    /**
     * The result comes only through callback. Code 200 maps to result 0 with a local success text,
     * and any other server code is passed on with the server's message. A null body or any HTTP
     * failure gives code 2 with a local error text; coupons and delays are not touched.
     */
    public void delayCoupon(String cid, final ResultCallback callback) {
        AsyncHttpClient client = new HttpClientImpl();
        RequestParams params = new RequestParams();
        params.put("cid", cid);
        params.put("uid", SdkContext.getInstance().getUserInfo().getUid());
        Logger.logf("Try to delay coupon: [%s, %s]", ApiUrls.DELAY_COUPON_URL, params.toString());
        client.post(ApiUrls.DELAY_COUPON_URL, RequestSigner.sign(params, ApiUrls.DELAY_COUPON_URL), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("delay coupon, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");

                if (response != null) {
                    int code = response.optInt("code");
                    String message = response.optString("message", "");
                    if (code == 200) {
                        callback.onResult(new OperateResult(
                                0, true, ResourceUtils.getString("m4399_ope_draw_coupon_success")));
                    } else {
                        callback.onResult(new OperateResult(code, false, message));
                    }
                } else {
                    callback.onResult(new OperateResult(
                            2,
                            false,
                            ResourceUtils.getString("m4399_rec_coupon_draw_exception")
                    ));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                Logger.debug("delay coupon, onFailure: [ statusCode=" + statusCode + ", responseString=" + errorResponse + "]");
                callback.onResult(new OperateResult(
                        2,
                        false,
                        ResourceUtils.getString("m4399_rec_coupon_draw_exception")
                ));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Logger.debug("delay coupon, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                callback.onResult(new OperateResult(
                        2,
                        false,
                        ResourceUtils.getString("m4399_rec_coupon_draw_exception")
                ));
            }
        });
    }

    /**
     * Sends the user state and device, signed for the list URL. On an HTTP failure the list,
     * delays and countdown stay as they were and only code 2 is reported.
     */
    public void fetchCoupons(final ResultCallback callback) {
        AsyncHttpClient client = new HttpClientImpl();
        RequestParams params = new RequestParams();
        params.put("state", SdkContext.getInstance().getUserInfo().getState());
        params.put("device", SdkContext.getInstance().getDevice());
        Logger.logf("Try to delay coupon: [%s, %s]", ApiUrls.COUPON_LIST_URL, params.toString());
        client.post(ApiUrls.COUPON_LIST_URL, RequestSigner.sign(params, ApiUrls.COUPON_LIST_URL), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Clearing first means that a non-200 or empty reply leaves no coupons.
                // resumeCountdown then builds an empty map and starts no tick, while the saved
                // preference entry stays as it was.
                coupons.clear();
                if (response != null) {
                    JSONArray couponsJson = response.optJSONArray("result");
                    String message = response.optString("message", "");
                    // The countdown restarts only when code is 200 and result has at least one
                    // entry; otherwise it stops with the emptied list. An empty list is reported
                    // as failure (2).
                    if (response.optInt("code") == 200 && couponsJson != null && couponsJson.length() > 0) {
                        for (int i = 0; i < couponsJson.length(); i++) {
                            Coupon coupon = Coupon.parseDelayed(couponsJson.optJSONObject(i));
                            coupons.add(coupon);
                        }
                        // The countdown is restarted before the callback, so by then coupons
                        // already carry their merged delays.
                        resumeCountdown();
                        callback.onResult(new OperateResult(0, true, message));
                    } else {
                        Logger.info("you do not have any delay coupon:" + message);
                        resumeCountdown();
                        callback.onResult(new OperateResult(2, false, message));
                    }
                } else {
                    Logger.info("request error,response is null,statusCode is" + statusCode);
                    resumeCountdown();
                    callback.onResult(new OperateResult(2, false, ""));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                Logger.debug("delay coupon, onFailure: [ statusCode=" + statusCode + ", responseString=" + errorResponse + "]");
                callback.onResult(new OperateResult(2, false, ""));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Logger.debug("delay coupon, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                callback.onResult(new OperateResult(2, false, ""));
            }
        });

    }

    // ---- as the assist ball asks for the delayed coupons

    public void request(ResultCallback callback) {
        // Same as fetchCoupons: the coupon list is refreshed and the result arrives later through
        // callback.
        fetchCoupons(callback);
    }

    public boolean isDelayAvailable() {
        // Reflects the list as it stands now, so it is false before any fetch has filled it.
        return hasCoupons();
    }

    public int getDelaySeconds() {
        // The smallest entry of the delays map, or 86400 when the map is empty.
        return minDelay();
    }
}
