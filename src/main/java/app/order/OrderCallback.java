package app.order;

import cn.m4399.recharge.model.PayOrder;

/**
 * What OrderManager tells while it re-queries the stored orders.
 */
public interface OrderCallback {
    void onInquiryStart();

    void onOrderSucceeded(PayOrder order);

    void onInquiryFinished(int count);

    class OrderCallbackImpl implements OrderCallback {
        @Override
        public void onInquiryStart() {
        }

        @Override
        public void onOrderSucceeded(PayOrder order) {
        }

        @Override
        public void onInquiryFinished(int count) {
        }
    }
}
