/*
 * Keeps pending payment orders in a local database and, once a callback is set, asks the server
 * again about every stored order in parallel. setCallback loads the orders and starts a background
 * thread, which submits one OrderInquiry per order to a fixed pool and waits on a CountDownLatch.
 * Each inquiry that the server confirms marks its order with state 1 and posts message 1. After
 * every inquiry has counted down, message 2 carries the count. mHandler delivers both messages to
 * the callback on the main thread, and the one LOCK guards the singleton and all OrderStore
 * access.
 */
package app.order;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.http.JsonHttpClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class OrderManager {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * For example, 4 cores give 9 threads.
     */
    private static final int THREAD_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * The same lock guards singleton creation and every store call, so reads and writes from the
     * inquiry threads never overlap with the caller's.
     */
    private static final Object LOCK = new Object();
    private static OrderManager sInstance;

    /**
     * The default callback stays in use until setCallback replaces it.
     */
    private OrderCallback mCallback = new OrderCallback.OrderCallbackImpl();
    // what 1: an order was confirmed as paid; what 2: inquiry finished, arg1 = number of orders checked
    Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mCallback.onOrderSucceeded((PayOrder) msg.obj);
                    break;
                case 2:
                    mCallback.onInquiryFinished(msg.arg1);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run afterwards, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    private final OrderStore mStore = new OrderStore("m4399SDK.db");

    private OrderManager() {
    }

    public static OrderManager getInstance() {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new OrderManager();
            }
            return sInstance;
        }
    }

    public void saveOrder(PayOrder order) {
        synchronized (LOCK) {
            mStore.saveOrder(order);
        }
    }

    public void removeOrder(String order) {
        synchronized (LOCK) {
            mStore.removeOrder(order);
        }
    }

    public PayOrder[] loadOrders() {
        synchronized (LOCK) {
            return mStore.loadOrders();
        }
    }

    public void updateOrderState(String order, int state) {
        synchronized (LOCK) {
            mStore.updateOrderState(order, state);
        }
    }

    /**
     * onInquiryStart runs on the caller's thread before any loading. An empty or null store posts
     * onInquiryFinished(0) straight away.
     */
    public void setCallback(OrderCallback callback) {
        this.mCallback = callback;
        mCallback.onInquiryStart();

        synchronized (LOCK) {
            // The orders are loaded under LOCK. The inquiry threads later take LOCK again in
            // updateOrderState, and they only get it after this block has returned.
            final PayOrder[] orders = mStore.loadOrders();
            if (orders == null || orders.length == 0) {
                mHandler.obtainMessage(2, 0, 0).sendToTarget();
                return;
            }
            final int count = orders.length;
            Logger.logFormat("Found abnormal order: %d", orders.length);
            new Thread() {
                public void run() {
                    // The latch is sized to the order count, and each inquiry counts it down once.
                    CountDownLatch latch = new CountDownLatch(count);
                    // A new pool per call, shut down once filled: its threads end with the queries.
                    ExecutorService service = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
                    for (int i = 0; i < count; i++) {
                        service.execute(new OrderInquiry(orders[i], latch));
                    }
                    service.shutdown();

                    try {
                        // This blocks the background thread, not the thread that called
                        // setCallback.
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // The message is sent from finally, so it also goes out after an
                        // interrupt. arg1 is the number of orders queried, not the number
                        // confirmed.
                        mHandler.obtainMessage(2, count, 0).sendToTarget();
                    }
                }

            }.start();
        }
    }

    private class OrderInquiry implements Runnable {

        private PayOrder mOrder;
        private CountDownLatch mLatch;

        public OrderInquiry(PayOrder order, CountDownLatch latch) {
            mOrder = order;
            mLatch = latch;
        }

        @Override
        public void run() {
            JsonHttpClient client = JsonHttpClient.getInstance();
            // The base URL comes from the system property "pay.notify.base" when it is set, and
            // the order ID is appended to the query.
            String orderUrl = System.getProperty("pay.notify.base", "https://pay.vendor.example") + "/sdk_pay_notify.php?ac=display&porder=" + mOrder.getOrderId();
            JSONObject json = client.getJson(orderUrl);
            if (json != null) {
                Logger.logFormat("InquiryOrder: [%s, %s]", orderUrl, json.toString());
                // optString returns an empty string for a missing key, so a reply without these
                // fields fails the check rather than throwing.
                if (json.optString("stat").equals("success")
                        && json.optString("order_stat").equals("1")) {

                    OrderManager.this.updateOrderState(mOrder.getOrderId(), 1);
                    mHandler.obtainMessage(1, mOrder).sendToTarget();
                }
            }
            // Counts down whether the order was confirmed, unconfirmed, or got no JSON back.
            mLatch.countDown();
        }
    }
}
