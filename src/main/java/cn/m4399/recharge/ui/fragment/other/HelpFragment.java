/*
 * Help page with a fixed list of six help topics, a hotline that opens the dialer, and a contact
 * text that can be copied. onCreateView checks isPageExpired, and only on a live page does it
 * inflate the layout, run initViews and then bindClickListeners. That order matters because the
 * listeners attach to views that initViews finds. The nav bar's right action swaps in
 * HistoryRecordFragment and puts it on the back stack, so Back returns to this page.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;
import cn.m4399.recharge.utils.common.DeviceUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class HelpFragment extends BaseFragment {

	private TextView clientPhoneView, qqView;
	private ListView helpList;

	private void bindClickListeners() {
		clientPhoneView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dial string is "tel:" plus the hotline string plus ",3". In dial strings a
				// comma is a pause, so the 3 is sent after a short wait. ACTION_DIAL only opens
				// the dialer and does not place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + getResString("m4399_rec_hotline_4399") + ","
								+ "3"));
				// The new-task flag starts the dialer activity in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		qqView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies whatever text the view shows at click time, not a fixed value.
				DeviceUtils.copyToClipboard(getActivity(), qqView.getText()
						.toString());
				DialogUtils.showMessage(
						getActivity(), ResourceUtils
								.getString("m4399_ope_copy_qq_success"));
			}
		});
	}

	private void initNavBar() {
		navBar = (RechargeNavBarView) rootView.findViewById(ResourceUtils.getViewId("nav"));
		navBar.setLeftText(ResourceUtils.getString("m4399_rec_help_title"));
		navBar.setRightText(ResourceUtils.getString("m4399_rec_my_order"));
		navBar.setIconVisible(false);
		navBar.setOnClickListener(new RechargeNavBarView.OnNavClickListener() {
			@Override
			public void onRightClick() {
				// The history page replaces this one in the frag_content container.
				HistoryRecordFragment f = new HistoryRecordFragment();
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				ft.replace(ResourceUtils.getViewId("frag_content"), f);
				// The back stack entry makes Back return to this help page.
				ft.addToBackStack(HistoryRecordFragment.class.getName());
				// commitAllowingStateLoss does not throw if the activity state is already saved,
				// but the change can then be lost on restore.
				ft.commitAllowingStateLoss();

			}

			@Override
			public void onLeftClick() {
				// Left click defers to the activity's own back handling.
				getActivity().onBackPressed();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v ;
		// An expired page returns the base class view and leaves rootView and the listeners unset.
		if(isPageExpired()){
			v = super.onCreateView(inflater,container,savedInstanceState);
		}else{
			rootView = inflater.inflate(getLayoutId
					("m4399_rec_help_layout"), container, false);
			initViews();
			bindClickListeners();
			v = rootView;
		}
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
	}

	protected void initViews() {
		// initNavBar and the lookups below read rootView, so onCreateView must assign it first.
		initNavBar();
		clientPhoneView = (TextView) rootView.findViewById(ResourceUtils.getViewId("client_phone"));
		qqView = (TextView) rootView.findViewById(ResourceUtils.getViewId("rec_customer_qq"));
		helpList = (ListView) rootView.findViewById(ResourceUtils.getViewId
				("lv"));
		helpList.setAdapter(new HelpItemAdapter());

	}

	class HelpItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is fixed at 6, matching cases 0 to 5 in getView. Any other position would
			// keep the item layout's default texts.
			return 6;
		}

		@Override
		public Object getItem(int position) {
			// The position itself serves as the item, and every item id is 0.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored. Inflating with a
			// null parent means the row root's layout params are not applied.
			View v = LayoutInflater.from(getActivity()).inflate(
					ResourceUtils.getLayoutId("m4399_rec_help_item"), null);

			TextView title = (TextView) v.findViewById(ResourceUtils
					.getViewId("title"));
			TextView content = (TextView) v
					.findViewById(ResourceUtils.getViewId("content"));
			switch (position) {
			case 0:
				title.setText(ResourceUtils.getString("m4399_rec_one_card_pass"));
				content.setText(ResourceUtils
						.getString("m4399_rec_one_card_pass_content"));
				break;
			case 1:
				title.setText(ResourceUtils.getString("m4399_rec_yidong_recharge"));
				content.setText(ResourceUtils
						.getString("m4399_rec_yidong_recharge_content"));
				break;
			case 2:
				title.setText(ResourceUtils.getString("m4399_rec_liantong_recharge"));
				content.setText(ResourceUtils
						.getString("m4399_rec_liantong_recharge_content"));
				break;
			case 3:
				title.setText(ResourceUtils.getString("m4399_rec_dianxin_recharge"));
				content.setText(ResourceUtils
						.getString("m4399_rec_dianxin_recharge_content"));
				break;
			case 4:
				title.setText(ResourceUtils.getString("m4399_rec_junka_recharge"));
				content.setText(ResourceUtils
						.getString("m4399_rec_junka_recharge_content"));
				break;
			case 5:
				title.setText(ResourceUtils.getString("m4399_rec_youbi_recahrge"));
				content.setText(ResourceUtils
						.getString("m4399_rec_youbi_recahrge_content"));
				break;
			}
			return v;

		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
