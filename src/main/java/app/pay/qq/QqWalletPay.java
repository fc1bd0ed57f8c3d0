package app.pay.qq;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import app.sdk.pay.control.model.wallet.QqWalletModel;
import app.sdk.pay.control.request.OrderRequest;
import app.identity.IdentityVerifier;
import cn.m4399.operate.stats.EventLogger;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ 钱包支付
 */
public class QqWalletPay extends PayImpl {

  public QqWalletPay(FragmentActivity activity, int payId) {
    super(activity, payId);
    this.payModel = new QqWalletModel();
  }

  @Override
  public boolean startPay() {
    // The QQ flow runs only when the base startPay() returns false. The outcome is reported
    // through callbacks, so this method always returns true.
    if (!super.startPay()) {
      // The install check comes before the order request, so no order is created when QQ cannot
      // handle the payment link.
      if (!isQqWalletInstalled()) {
        Toast.makeText(
              activity, ResourceUtils.getString("m4399_rec_qq_wallet_not_support"), Toast.LENGTH_SHORT)
            .show();
      } else {
        final RequestParams params = buildParams(payId + "", payParams);
        new IdentityVerifier<>(activity, new OrderRequest(params), new IdentityVerifier.VerifyCallback<JSONObject>() {
          @Override
          public void onResult(boolean success, int state, String resultMsg, JSONObject resultObj) {
            if (success) {
              orderId = resultObj.optString("order");
              prepareOrder();
              payWithQq(resultObj);
            } else {
              logOrderFailure(params, resultObj, state);
              // State 4002 ends the payment as ORDER_REJECTED. Every other failure shows a server
              // communication error and leaves the payment open.
              if (state == 4002) {
                finishPay(PayResult.ORDER_REJECTED);
              } else {
                notifyError(getResString("m4399_rec_result_server_communication_error"));
              }
            }
          }
        }).startRequestWithTitle(getResString("m4399_rec_on_processing"));
      }
    }

    return true;
  }

  private boolean isQqWalletInstalled() {
    // This URI is never launched. It only checks whether some installed activity handles the
    // mqqapi scheme.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
        "mqqapi://forward/url?src_type=web&style=default&=1&version=1"
            + "&url_prefix=aHR0cHM6Ly9teXVuLnRlbnBheS5jb20vbXFxL3BheS9pbmRleC5zaHRtbD9zY2hlbWE9bTQzOTlzZGs6Ly9wb3JkZXI9MjAxNjA3MTIxOTQxMDczMzIzMzAwNyZhcHBfanVtcD0xJl93dj0xMDI3JnQ9MVYzZDY4OTZkZmQwN2M0YmMwNzA1ZDQ5OWVlYTU1ZDI="));
    return intent.resolveActivity(activity.getPackageManager()) != null;
  }

  protected void payWithQq(JSONObject resultObj) {
    // 通过url打开qq
    if (resultObj != null && resultObj.optString("url", "").startsWith("mqqapi")) {
      final Intent intent = new Intent(Intent.ACTION_VIEW,
          Uri.parse(resultObj.optString("url")));
      // Pinning the package keeps other apps that register mqqapi from receiving the payment
      // intent.
      intent.setPackage("com.tencent.mobileqq");
      try {
        activity.startActivity(intent);
        // 启动 qq 2秒后刷新结果
        new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            queryPayResult();
          }
        }, 2000);
      } catch (Exception e) {
        // On a launch failure, the intent extras and the exception are logged, and the user sees
        // the not-supported dialog.
        JSONObject reason = new JSONObject();
        try {
          Bundle bundle = intent.getExtras();
          if (bundle != null) {
            reason.put("params", bundle.toString());
          }
          reason.put("reason", e.toString());
          EventLogger.logEvent("pay.third.qq.launch_app", reason);
        } catch (JSONException e1) {
          e1.printStackTrace();
        }
        e.printStackTrace();
        DialogUtils.showMessage(activity,
            ResourceUtils.getString("m4399_rec_qq_wallet_not_support"));
      }
    } else {
      notifyError(getResString("m4399_rec_result_server_communication_error"));
    }
  }

  public static class QqWalletFactory implements PayImplFactory {

    @Override
    public PayImpl create(FragmentActivity activity, int payId) {
      return new QqWalletPay(activity, payId);
    }
  }
}
