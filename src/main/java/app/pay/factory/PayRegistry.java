package app.pay.factory;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import app.sdk.pay.control.impl.DefaultPay;
import app.sdk.pay.control.impl.DirectPay;
import app.pay.qq.PayImpl;
import app.pay.qq.PayImpl.PayImplFactory;
import app.pay.qq.QqWalletPay;
import app.sdk.pay.control.impl.channel.GroupChannelPay;
import app.sdk.pay.control.impl.channel.LinkedChannelPay;
import app.sdk.pay.control.impl.channel.SingleChannelPay;
import app.sdk.core.identity.ChannelIds;
import cn.m4399.recharge.control.payimpl.webpay.EmbeddedWebPay;
import cn.m4399.recharge.control.payimpl.webpay.GatewayWebPay;
import cn.m4399.recharge.control.payimpl.webpay.RedirectWebPay;
import cn.m4399.recharge.control.payimpl.webpay.WebPay;
import cn.m4399.recharge.utils.common.Logger;

/**
 * 支付工厂，根据支付方式返回支付协议，控制所有协议的注册与创建
 */
public class PayRegistry {

  /**
   * Maps a pay id to the factory for it. It is filled once in the static block. SparseArray.put
   * replaces an existing key, so the last registration for an id wins.
   */
  private static SparseArray<PayImplFactory> payImpls = new SparseArray<>();

  static {
    // Several ids share one factory class. Each factory receives the payId, so one implementation
    // can serve 160–163 or 116/117/118.
    payImpls.put(0, new DefaultPay.DefaultPayFactory());
    payImpls.put(39, new QqWalletPay.QqWalletFactory());
    payImpls.put(54, new EmbeddedWebPay.EmbeddedWebPayFactory());
    payImpls.put(160, new GatewayWebPay.GatewayWebPayFactory());
    payImpls.put(161, new GatewayWebPay.GatewayWebPayFactory());
    payImpls.put(162, new GatewayWebPay.GatewayWebPayFactory());
    payImpls.put(163, new GatewayWebPay.GatewayWebPayFactory());
    payImpls.put(76, new RedirectWebPay.RedirectWebPayFactory());
    payImpls.put(77, new DirectPay.DirectPayFactory());
    payImpls.put(79, new LinkedChannelPay.LinkedChannelPayFactory());
    payImpls.put(117, new GroupChannelPay.GroupChannelPayFactory());
    payImpls.put(80, new SingleChannelPay.SingleChannelPayFactory());
    payImpls.put(118, new GroupChannelPay.GroupChannelPayFactory());
    payImpls.put(149, new WebPay.WebPayFactory());
    payImpls.put(116, new GroupChannelPay.GroupChannelPayFactory());
    // This constant is registered after the literal ids. If it equals one of them, it replaces
    // that entry.
    payImpls.put(ChannelIds.LINKED_CHANNEL_ID, new LinkedChannelPay.LinkedChannelPayFactory());
    payImpls.put(222, new GatewayWebPay.GatewayWebPayFactory());
    payImpls.put(126, new RedirectWebPay.RedirectWebPayFactory());
    payImpls.put(136, new RedirectWebPay.RedirectWebPayFactory());
  }

  /**
   * Returns null for an unregistered id, so callers must check the result before use.
   */
  public static PayImpl createPayImpl(FragmentActivity activity, int payId) {
    PayImplFactory payImplFactory = payImpls.get(payId);
    if (payImplFactory == null) {
      Logger.error("Impossible to crate PayImpl with id: %d", payId);
      return null;
    }
    // Each call builds a new PayImpl. Instances are never cached.
    return payImplFactory.create(activity, payId);
  }
}
