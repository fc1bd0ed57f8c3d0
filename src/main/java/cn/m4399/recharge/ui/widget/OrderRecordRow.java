package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * One row of the order history: order id, time, amount and whether the pay server said paid.
 */
public class OrderRecordRow extends LinearLayout {

    public OrderRecordRow(Context context, PayOrder order, int position) {
        super(context);
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_rec_order_record_row"), this, true);
        ((TextView) findViewById(ResourceUtils.getViewId("record_order"))).setText(order.getOrderId());
        ((TextView) findViewById(ResourceUtils.getViewId("record_time"))).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(order.getTime())));
        ((TextView) findViewById(ResourceUtils.getViewId("record_money"))).setText(order.getMoney());
        ((TextView) findViewById(ResourceUtils.getViewId("record_state"))).setText(ResourceUtils.getString(
                order.getState() == 1 ? "m4399_rec_order_paid" : "m4399_rec_order_unpaid"));
    }
}
