/*
 * Shows the user's past payment orders. initData takes the OrderManager singleton, and
 * onCreateView, on a live page, inflates the layout, sets up the nav bar and registers this
 * fragment as the manager's callback. initViews uses recordManager, which only initData assigns,
 * so initData must run first. The manager then drives onInquiryStart and onInquiryFinished. The
 * second of these reads the orders and switches between the no-record text and a list backed by
 * OrderRecordAdapter.
 */
package cn.m4399.recharge.ui.fragment.other;

import app.order.OrderCallback;
import app.order.OrderManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.thirdparty.smoothprogressbar.SmoothProgressBar;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.OrderRecordRow;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class HistoryRecordFragment extends BaseFragment implements OrderCallback {

	private OrderManager recordManager;
	private ListView recordList;
	private SmoothProgressBar progressBar;
	/**
	 * Shared by onInquiryFinished and the adapter. The adapter reads this field live, so a later
	 * inquiry that replaces it changes what the list shows.
	 */
	private PayOrder[] records;

	private void initNavBar() {
		navBar = (RechargeNavBarView) rootView.findViewById(ResourceUtils
				.getViewId("nav"));
		navBar.setLeftText(ResourceUtils.getString("m4399_rec_my_order"));
		navBar.setIconVisible(false);
		navBar.setOnClickListener(new RechargeNavBarView.OnNavClickListener() {

			@Override
			public void onLeftClick() {
				// Left click defers to the activity's back handling; the right action does
				// nothing.
				getActivity().onBackPressed();
			}

			@Override
			public void onRightClick() {
			}
		});
	}

	@Override
	protected void initData() {
		recordManager = OrderManager.getInstance();
	}

	protected void initViews() {
		progressBar = (SmoothProgressBar) rootView
				.findViewById(ResourceUtils.getViewId("smooth_progressbar"));
		// The callback is registered after the progress bar is found, because onInquiryStart and
		// onInquiryFinished both use that bar.
		recordManager.setCallback(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		// On an expired page the base view is returned and the callback is never registered.
		if (isPageExpired()) {
			v = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			rootView = inflater.inflate(getLayoutId
					("m4399_rec_page_history_record"), container, false);
			initNavBar();
			initViews();
			v = rootView;
		}
		return v;
	}

	@Override
	public void onInquiryStart() {
		// Sets a random value from 0 to 99 just to show activity before the real result arrives.
		progressBar.setProgress((int) (Math.random() * 100));
	}

	@Override
	public void onInquiryFinished(int count) {
		// The bar is filled and then hidden, whatever the result.
		progressBar.setProgress(100);
		progressBar.setVisibility(View.GONE);
		// An empty or null result shows the no-record text and hides the list container; records
		// show the container again.
		records = recordManager.loadOrders();
		if (records != null && records.length > 0) {
			Logger.debug("After refresh, %d record found.", records.length);
			findViewByIdName("tv_no_record").setVisibility(View.GONE);
			findViewByIdName("ll_record_container").setVisibility(View.VISIBLE);
			recordList = (ListView) findViewByIdName("lv_order_list");
			/**
			 * 首先移除掉所有的显示的View
			 */
			if (recordList != null) {
				// Existing rows are cleared from the layout before a new adapter is set.
				recordList.removeAllViewsInLayout();
				recordList = (ListView) findViewByIdName("lv_order_list");
				recordList.setAdapter(new OrderRecordAdapter());
			}
		} else {
			findViewByIdName("tv_no_record").setVisibility(View.VISIBLE);
			findViewByIdName("ll_record_container").setVisibility(View.GONE);
		}
	}

	private class OrderRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Each count reads the current records field.
			return records.length;
		}

		@Override
		public Object getItem(int position) {
			return records[position];
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built for each call from the record and its position; convertView is
			// not reused.
			return new OrderRecordRow(getActivity(), records[position],
					position);
		}

	}

	@Override
	public void onOrderSucceeded(PayOrder localRecord) {

	}
}
