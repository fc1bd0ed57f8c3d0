package cn.m4399.recharge.control.payimpl.webpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.identity.AppContext;
import cn.m4399.recharge.model.PayResult;

/** The web pay's verdict on the pay server's answer: only the paid answer is 9000. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebPayVerdictTest {

    @Test
    public void onlyTheSuccessPairWithoutAMessageIsPaid() throws Exception {
        final int[] code = new int[1];
        java.lang.reflect.Field appContext = cn.m4399.operate.stats.SdkContext.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(cn.m4399.operate.stats.SdkContext.getInstance(), null);
        cn.m4399.operate.OperateCenter.getInstance().setConfig(new cn.m4399.operate.OperateCenterConfig.Builder(
                org.robolectric.RuntimeEnvironment.getApplication()).setGameKey("test").build());
        AppContext.getSession().setPhoneNumber(null);
        WebPay pay = new WebPay(Robolectric.buildActivity(FragmentActivity.class).setup().get(), 149) {
            @Override
            protected void finishWithResult(PayResult result) {
                code[0] = result.getCode();
            }

            @Override
            protected void handlePendingResult() {
                code[0] = PayResult.PENDING;
            }
        };
        JSONObject paid = new JSONObject().put("stat", "success").put("order_stat", "1");
        pay.onPayResponse(null, null);
        assertEquals(7001, code[0]);
        pay.onPayResponse(paid.toString(), paid);
        assertEquals(9000, code[0]);
        pay.onPayResponse("stat=success&order_stat=1&msg=waiting", paid);
        assertEquals(4000, code[0]);
        JSONObject unpaid = new JSONObject().put("stat", "success").put("order_stat", "0");
        pay.onPayResponse(unpaid.toString(), unpaid);
        assertEquals(0, code[0]);
        assertFalse(new PayResult(149, 0, "", null, null).isSuccess());
    }
}
