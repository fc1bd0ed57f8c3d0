package app.pay.qq;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import app.identity.IdentityVerifier;
import app.order.OrderManager;
import app.sdk.pay.control.request.OrderRequest;
import cn.m4399.operate.stats.EventLogger;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.model.CouponModel;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayListener;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import rechargesdk.lib.pay.PaymentManager;
import app.core.result.ResultCallback;
import app.core.result.OperateResult;

/**
 * One pay through one channel: locks the chosen coupon, creates the order on the pay server and
 * saves it, then asks the pay server whether it is paid. Only its answer (stat "success" with
 * order_stat "1") ends a pay as paid; every other end unlocks the coupon.
 */
public abstract class PayImpl {
  /** The time the pay server is given to settle a new order before it is asked. */
  private static final long QUERY_DELAY = 2000;

  protected final FragmentActivity activity;
  protected final int payId;
  protected Map<String, String> payParams;
  protected Object payModel;
  protected String orderId;
  protected PayListener payListener;
  private CouponModel couponModel;
  private boolean couponLocked;

  public PayImpl(FragmentActivity activity, int payId) {
    this.activity = activity;
    this.payId = payId;
  }

  /** Starts the pay for model's amount, locking its coupon first when one is chosen. */
  public void pay(CouponModel model, PayListener listener) {
    couponModel = model;
    payListener = listener;
    payParams = new HashMap<String, String>(model.getPayInfo());
    payParams.put("money", model.getMoney());
    if (model.getCoupon() == null) {
      startPay();
      return;
    }
    model.getCouponHelper().lockCoupon(model, new ResultCallback() {
      @Override
      public void onResult(OperateResult result) {
        if (result.isSuccess()) {
          couponLocked = true;
          payParams.put("coupon_id", couponModel.getCoupon().getId());
          startPay();
        } else {
          DialogUtils.showMessage(activity, result.getMessage());
        }
      }
    });
  }

  /** True when the pay has been taken over here: its page is gone. */
  public boolean startPay() {
    return ActivityChecker.finishIfExpired(activity);
  }

  /** Creates the order on the pay server and saves it. */
  protected void requestOrder() {
    final RequestParams params = buildParams(payId + "", payParams);
    new IdentityVerifier<JSONObject>(activity, new OrderRequest(params), new IdentityVerifier.VerifyCallback<JSONObject>() {
      @Override
      public void onResult(boolean success, int state, String resultMsg, JSONObject resultObj) {
        if (success) {
          orderId = resultObj.optString("order");
          prepareOrder();
          onOrderCreated(resultObj);
        } else {
          logOrderFailure(params, resultObj, state);
          if (state == 4002) {
            finishPay(PayResult.ORDER_REJECTED);
          } else {
            notifyError(resultMsg == null || resultMsg.length() == 0
                ? getResString("m4399_rec_result_server_communication_error") : resultMsg);
          }
        }
      }
    }).startRequestWithTitle(getResString("m4399_rec_on_processing"));
  }

  /** The order is saved: the pay server is asked for its state QUERY_DELAY later. */
  protected void onOrderCreated(JSONObject result) {
    new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        queryPayResult();
      }
    }, QUERY_DELAY);
  }

  protected RequestParams buildParams(String channel, Map<String, String> params) {
    RequestParams requestParams = new RequestParams();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      requestParams.put(entry.getKey(), entry.getValue());
    }
    requestParams.put("pay_channel", channel);
    return requestParams;
  }

  /** Saves the new order, unpaid, so the history can ask for it again. */
  protected void prepareOrder() {
    OrderManager.getInstance().saveOrder(new PayOrder(orderId, payId, payParams.get("money"),
        payParams.get("subject"), System.currentTimeMillis(), 0));
  }

  /** Asks the pay server for the order's state; its answer goes to onPayResponse. */
  protected void queryPayResult() {
    String url = System.getProperty("pay.notify.base", "https://pay.vendor.example")
        + "/sdk_pay_notify.php?ac=display&porder=" + orderId;
    new AsyncHttpClient().get(url, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        onPayResponse(String.valueOf(response), response);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onPayResponse(responseString, null);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onPayResponse(null, null);
      }
    });
  }

  /** Paid (9000) only on stat "success" with order_stat "1"; anything else waits (4000). */
  protected void onPayResponse(String body, JSONObject content) {
    boolean paid = content != null && "success".equals(content.optString("stat"))
        && "1".equals(content.optString("order_stat"));
    finishPay(paid ? PayResult.SUCCESS : PayResult.PENDING);
  }

  protected void logOrderFailure(RequestParams params, JSONObject result, int state) {
    JSONObject reason = new JSONObject();
    try {
      reason.put("params", params.toString());
      reason.put("result", String.valueOf(result));
      reason.put("state", state);
      EventLogger.logEvent("pay.order.create", reason);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /** Ends the pay with code: a paid order is marked so, any other end unlocks the coupon. */
  protected void finishPay(int code) {
    if (code == PayResult.SUCCESS) {
      OrderManager.getInstance().updateOrderState(orderId, 1);
    } else if (couponLocked) {
      couponModel.getCouponHelper().unlockCoupon(couponModel, code);
    }
    couponLocked = false;
    Logger.info("Pay finished: %s, %d", orderId, code);
    PaymentManager.finish(new PayResult(payId, code, PayResult.getMessage(code), orderId, null));
    activity.finish();
  }

  /** Shows msg and leaves the recharge page open for another try; the coupon is unlocked. */
  protected void notifyError(String msg) {
    if (couponLocked) {
      couponModel.getCouponHelper().unlockCoupon(couponModel, PayResult.FAILED);
      couponLocked = false;
    }
    DialogUtils.showMessage(activity, msg);
  }

  protected String getResString(String name) {
    return ResourceUtils.getString(name);
  }

  public interface PayImplFactory {
    PayImpl create(FragmentActivity activity, int payId);
  }
}
