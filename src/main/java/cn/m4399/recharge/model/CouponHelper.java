/*
 * Loads the user's coupons for a payment amount from the server, keeps the chosen coupon id, and
 * locks or unlocks a coupon around a payment. queryCoupons clears and refills couponList and the
 * delayed coupons held in the shared CouponRepository, then reports through a ResultCallback.
 * findSelectedCoupon looks up selectedCouponId in that list. lockCoupon and unlockCoupon send
 * signed requests built from a CouponModel; lock reports its outcome, while unlock only logs it.
 * copyWithMoney makes a helper for another amount that shares the same coupon list object.
 */
package cn.m4399.recharge.model;

import cn.m4399.operate.coupon.CouponRepository;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.RequestSigner;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;
import app.core.result.OperateResult;
import app.core.result.ResultCallback;
import sdk.net.http.client.HttpClientImpl;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CouponHelper {

    /**
     * Initial id; findSelectedCoupon returns only a coupon whose id equals this value.
     */
    private String selectedCouponId = "-3";
    /**
     * Sent as the money parameter of the query; it stays empty for helpers made with the
     * no-argument constructor.
     */
    private String money = "";
    private String couponUrl = "";
    /**
     * Cleared and refilled by each query reply, and shared rather than copied by helpers made in
     * copyWithMoney.
     */
    private ArrayList<Coupon> couponList = new ArrayList<Coupon>();

    public CouponHelper(String money) {
        this.money = money;
    }

    /**
     * Delayed coupons are kept in this repository from SdkContext, not in the helper, so clearing
     * them reaches beyond this instance.
     */
    private CouponRepository getCouponRepository() {
        return SdkContext.getInstance().getCouponRepository();
    }

    private ArrayList<Coupon> getDelayedCoupons() {
        return getCouponRepository().getCoupons();
    }

    public String getSelectedCouponId() {
        return selectedCouponId;
    }

    /**
     * True for any loaded coupon, whether or not the query set its isSelected flag.
     */
    public boolean hasCoupons() {
        return couponList.size() > 0;
    }

    /**
     * Uses the same test as hasCoupons.
     */
    public boolean isAvailable() {
        return hasCoupons();
    }

    public ArrayList<Coupon> getList() {
        return getCoupons();
    }

    public Coupon getSelected() {
        return findSelectedCoupon();
    }

    public void select(String couponId) {
        setSelectedCouponId(couponId);
    }

    /**
     * Item strings are joined with no separator, so two coupons print as their two strings run
     * together inside the brackets.
     */
    @Override
    public String toString() {
        String couponListJsonString = "[";
        for (Coupon item : couponList) {
            couponListJsonString += item.toString();
        }
        couponListJsonString += "]";

        return "CouponHelper{" +
                "mCouponHelpUrl='" + couponUrl + '\'' +
                ", mCouponList=" + couponListJsonString +
                '}';
    }

    /**
     * Returns the live list, so changes a caller makes affect this helper and its copies.
     */
    public ArrayList<Coupon> getCoupons() {
        return couponList;
    }

    /**
     * Scans the list and returns the first coupon with the selected id, or null when none matches;
     * each coupon's id must be non-null for the comparison.
     */
    public Coupon findSelectedCoupon() {
        Coupon selectedCoupon = null;
        for (Coupon item : couponList) {
            if (item.getId().equals(selectedCouponId)) {
                selectedCoupon = item;
                break;
            }
        }
        return selectedCoupon;
    }

    /**
     * Posts device, user state and money without signing, unlike lock and unlock. Each handler
     * below ends in a single callback.onResult call.
     */
    public void queryCoupons(final ResultCallback callback, final CouponMatcher matcher) {
        AsyncHttpClient client = new HttpClientImpl();
        RequestParams param = new RequestParams();
        param.put("device", SdkContext.getInstance().getDevice());
        param.put("state", SdkContext.getInstance().getUserInfo().getState());
        param.put("money", money);

        Logger.debugFormat(
                "Query coupon: [%s, %s]", ApiUrls.COUPON_QUERY, param.toString());
        client.post(ApiUrls.COUPON_QUERY, param,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger.debug("Request to query coupon, onSuccess: [ statusCode=" + statusCode
                                + ", response=" + response + "]");

                        // clear old items.
                        couponList.clear();
                        // Both lists are emptied before the reply is checked, so an error reply
                        // leaves no coupons, while the transport failures below leave the lists
                        // untouched.
                        getDelayedCoupons().clear();

                        // A missing body or result object ends with code 90 and the query-failure
                        // message.
                        if (response == null || response.isNull("result")) {
                            callback.onResult(
                                    new OperateResult(
                                            90,
                                            false, ResourceUtils
                                            .getString("m4399_rec_coupon_query_exception")));
                            return;
                        }

                        // Read before the code check, so couponUrl is updated even when the code
                        // is not 200.
                        couponUrl = response.optJSONObject("result")
                                .optString("coupon_url", "");

                        // An absent code defaults to 10701, which takes the second branch: it is
                        // reported as success with the message, and no coupons are loaded.
                        int responseCode = response.optInt("code", 10701);
                        String message = response.optString("message", "");
                        if (responseCode == 200) {
                            JSONArray array =
                                    response.optJSONObject("result").optJSONArray("coupon_list");
                            // A missing coupon_list, as for a user with no coupons, loads none.
                            for (int i = 0; array != null && i < array.length(); i++) {
                                Coupon coupon = Coupon.parse(array.optJSONObject(i));
                                // Flags coupons usable now: the same game id as the running game,
                                // accepted by matcher for their minimum money and payoff, not
                                // overdue and not used. Every parsed coupon is still added; for
                                // example, one for another game is listed with isSelected false.
                                // More than one coupon may be flagged, and selectedCouponId is not
                                // changed.
                                coupon.isSelected = SdkContext.getInstance().getGameConfig().getGameId().equals(coupon.getGameId())
                                        && matcher.matches(coupon.getMinMoney(), coupon.getPayoff())
                                        && !coupon.isOverdue() && !coupon.isUsed();
                                couponList.add(coupon);
                            }

                            JSONArray delayedArray = response.optJSONObject("result").
                                    optJSONArray("coupon_delay");
                            if (delayedArray != null) {
                                for (int i = 0; i < delayedArray.length(); i++) {
                                    Coupon coupon = Coupon.parseDelayed(delayedArray.optJSONObject(i));
                                    getDelayedCoupons().add(coupon);
                                }
                                // Delayed coupons get their countdown only when the response carries
                                // coupon_delay; otherwise the cleared list keeps none.
                                getCouponRepository().reloadDelays();
                            }

                            // Reported after both lists are refilled, with code 200.
                            callback.onResult(new OperateResult(responseCode, true, message));
                        } else if (responseCode == 10701) {
                            callback.onResult(new OperateResult(responseCode, true, message));
                        } else {
                            // Any other code is reported as 90 with the server's message.
                            callback.onResult(new OperateResult(90, false, message));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        // Handles a failure with a JSON body; the coupon lists keep their previous
                        // contents.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Logger.debug("Request to query coupon, onFailure: [ statusCode="
                                + statusCode + ", errorResponse=" + errorResponse + "]");
                        callback.onResult(
                                new OperateResult(
                                        90,
                                        false, ResourceUtils
                                        .getString("m4399_rec_coupon_query_exception")));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // Handles a failure with a non-JSON body in the same way.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Logger.debug("Request to query coupon, onFailure: [ statusCode="
                                + statusCode + ", responseString=" + responseString + "]");
                        callback.onResult(
                                new OperateResult(
                                        90,
                                        false, ResourceUtils
                                        .getString("m4399_rec_coupon_query_exception")));
                    }
                });
    }

    public void setSelectedCouponId(String selectedCouponId) {
        this.selectedCouponId = selectedCouponId;
    }

    /**
     * Leaves money empty, so queryCoupons would send an empty amount.
     */
    public CouponHelper() {
    }

    /**
     * Sends state, device, pay mark, pay money and the coupon's id and payoff, signed for the lock
     * url; couponModel must hold a coupon.
     */
    public void lockCoupon(CouponModel couponModel, final ResultCallback callback) {
        final AsyncHttpClient client = new HttpClientImpl();
        RequestParams params = new RequestParams();

        String state = SdkContext.getInstance().getUserInfo().getState();
        Coupon coupon = couponModel.getCoupon();

        params.put("state", state);
        params.put("device", SdkContext.getInstance().getDevice());
        params.put("pay_mark", couponModel.getPayMark());
        params.put("pay_money", couponModel.getPayMoney());
        params.put("coupon_id", coupon.getId());
        params.put("coupon_payoff", coupon.getPayoff() + "");

        Logger.debugFormat("Try to lock and use coupon: [%s, %s]",
                ApiUrls.COUPON_LOCK, params.toString());

        String url = ApiUrls.COUPON_LOCK;
        client.post(url, RequestSigner.sign(params, url),
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Logger.debug("Request to lock coupon, onFailure: [ statusCode="
                                + statusCode + ", errorResponse=" + errorResponse + "]");

                        callback.onResult(
                                new OperateResult(
                                        2,
                                        false,
                                        ResourceUtils.getString("m4399_rec_coupon_consume_exception")));
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger.debug("Request to lock coupon, onSuccess: [ statusCode="
                                + statusCode + ", response=" + response + "]");

                        OperateResult result;
                        if (response != null) {
                            // A missing code counts as 2, and any code other than 200 is passed on
                            // as a failure with the server's message.
                            int responseCode = response.optInt("code", 2);
                            String message = response.optString("message", "");
                            if (responseCode == 200) {
                                result = new OperateResult(
                                        200, true, message);
                            } else {
                                result = new OperateResult(responseCode, false, message);
                            }
                        } else {
                            // An empty reply fails with code 2 and the consume-failure message, as
                            // do both onFailure handlers.
                            result = new OperateResult(
                                    2,
                                    false,
                                    ResourceUtils.getString("m4399_rec_coupon_consume_exception"));
                        }

                        callback.onResult(result);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Logger.debug("Request to lock coupon, onFailure: [ statusCode="
                                + statusCode + ", responseString=" + responseString + "]");
                        callback.onResult(
                                new OperateResult(
                                        2,
                                        false,
                                        ResourceUtils.getString("m4399_rec_coupon_consume_exception")));
                    }
                });
    }

    /**
     * Works like lockCoupon but also sends payState and takes no callback; every outcome is only
     * logged, so callers cannot learn whether the unlock succeeded.
     */
    public void unlockCoupon(CouponModel couponModel, int payState) {
        final AsyncHttpClient client = new HttpClientImpl();
        RequestParams params = new RequestParams();

        String state = SdkContext.getInstance().getUserInfo().getState();
        Coupon coupon = couponModel.getCoupon();

        params.put("state", state);
        params.put("device", SdkContext.getInstance().getDevice());
        params.put("pay_mark", couponModel.getPayMark());
        params.put("pay_money", couponModel.getPayMoney());
        params.put("pay_state", payState + "");
        params.put("coupon_id", coupon.getId());
        params.put("coupon_payoff", coupon.getPayoff() + "");

        Logger.debugFormat("Try to unlock coupon: [%s, %s]",
                ApiUrls.COUPON_UNLOCK, params.toString());

        String url = ApiUrls.COUPON_UNLOCK;
        client.post(url, RequestSigner.sign(params, url), new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                Logger.debug("unlock coupon, onFailure: [ statusCode="
                        + statusCode + ", errorResponse=" + errorResponse + "]");
            }

            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.debug("unlock coupon, onSuccess: [ statusCode="
                        + statusCode + ", response=" + response + "]");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                Logger.debug("unlock coupon, onFailure: [ statusCode="
                        + statusCode + ", responseString=" + responseString + "]");
            }
        });
    }

    /**
     * Empty until a query reply carries a result object.
     */
    public String getCouponUrl() {
        return couponUrl;
    }

    /**
     * Copy others but change money.
     */
    public CouponHelper copyWithMoney(String money) {
        // couponList is assigned, not copied, so a later query on either helper clears and refills
        // the list both of them see; couponUrl and the selected id are taken as they stand now.
        CouponHelper helper = new CouponHelper(money);

        helper.couponList = this.couponList;
        helper.couponUrl = this.couponUrl;
        helper.selectedCouponId = this.selectedCouponId;

        return helper;
    }

    /**
     * Supplied by the caller of queryCoupons to decide, from a coupon's minimum money and payoff,
     * whether its isSelected flag may be set.
     */
    public interface CouponMatcher {
        boolean matches(int minMoney, int payoff);
    }
}
