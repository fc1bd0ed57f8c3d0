package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.m4399.recharge.model.Coupon;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.List;

/**
 * Coupon rows: name, value and term; a coupon still to receive is covered by its mask, which tells
 * the time left before it can be received, or that it is received.
 */
public class CouponAdapter extends BaseAdapter {
    private final Context context;
    private List<Coupon> coupons;

    public CouponAdapter(Context context, List<Coupon> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    public void setData(List<Coupon> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_coupon_item"), parent, false);
        Coupon coupon = coupons.get(position);
        ((TextView) view.findViewById(ResourceUtils.getId("coupon_name"))).setText(coupon.getName());
        ((TextView) view.findViewById(ResourceUtils.getId("coupon_value"))).setText(String.valueOf(coupon.getPayoff()));
        ((TextView) view.findViewById(ResourceUtils.getId("coupon_term"))).setText(coupon.getTerm());
        TextView mask = (TextView) view.findViewById(ResourceUtils.getId("coupon_get_mask"));
        mask.setVisibility(coupon.isMaskVisible() ? View.VISIBLE : View.GONE);
        if (coupon.isReceived()) {
            mask.setText(ResourceUtils.getString("m4399_ope_coupon_received"));
        } else if (coupon.getDelay() > 0) {
            mask.setText(String.format(ResourceUtils.getString("m4399_ope_coupon_delay"), coupon.getDelay() / 60, coupon.getDelay() % 60));
        } else {
            mask.setText(ResourceUtils.getString("m4399_ope_coupon_go_get"));
        }
        return view;
    }
}
