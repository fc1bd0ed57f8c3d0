/*
 * Shows the payment channels as a list and records the one the user picks in ChannelStore before
 * finishing the activity. onCreateView inflates the page, registers this fragment as the
 * activity's back handler and starts a youbi balance query. The list adapter is built only when
 * that query answers, so the balance is known when rows render. youbiBalance is shared by the
 * adapter, which prints it, and by the click listener, which retries the query when it holds "-1".
 * A back press either finishes the activity or, when a channel could still be paid with, shows a
 * protocol dialog that selects either no channel or the default one.
 */
package cn.m4399.recharge.ui.fragment.other;

import app.identity.AppContext;
import app.identity.IdentityVerifier;
import pay.sdk.core.RechargeSettings;
import pay.sdk.core.service.request.YoubiBalanceRequest;
import pay.sdk.core.support.ChannelStore;
import pay.sdk.core.support.LocalStore;
import pay.sdk.core.support.PayStatus;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.widget.CommonAlertDialog;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.recharge.model.CouponModel;
import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.thirdparty.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * This class pops up channel list and handles user action while the list appears.
 */
public class ChannelSelectFragment extends BaseFragment implements CommonActivity.BackHandler {
    private ListView channelList;
    /**
     * Channels kept in a SparseArray; rows and clicks address them by index through valueAt, not
     * by key.
     */
    private SparseArray<PayChannel> channels;
    /**
     * Set from the current coupon in loadArguments; coupon labels on rows show only when it is
     * true.
     */
    private boolean hasCoupon;
    private ChannelAdapter adapter;
    /**
     * Default channel id of the order, passed to ChannelStore to choose the channel set that
     * loadChannels shows.
     */
    private int defaultChannel;
    /**
     * Left navigation area of the title bar; tapping it behaves like the back key.
     */
    protected LinearLayout leftNav;
    /**
     * Youbi balance, "-1" when the query failed
     */
    private String youbiBalance = "0";

    private void handleBack() {
        ChannelSelectFragment.this.onBackPressed();
    }

    private void bindListeners() {
        leftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // Select a channel
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match valueAt indexes because getCount keeps a row for every channel,
                // hidden ones included.
                PayChannel channel = channels.valueAt(position);
                // Ignore clicking on the unsupported or unavailable channels
                if (channel.status() == -1 || channel.status() == -2) {
                    return;
                }

                // Only the channel with id 0 retries the balance, and only after a failed query;
                // with a known balance it is selected like any other channel.
                if (channel.id() == 0 && youbiBalance.equals("-1")) {
                    // Query the youbi balance again
                    fetchYoubiBalance();
                } else {
                    // Resume to recharging
                    ChannelStore.select(position);
                    // The pick is stored by list position before the activity closes.
                    getActivity().finish();
                }
            }
        });
    }

    private void loadChannels() {
        channels = ChannelStore.channels();

        channels = ChannelStore.channelsFor(defaultChannel);

        // A new adapter is set each time, so every balance answer redraws the whole list with the
        // current youbiBalance.
        adapter = new ChannelAdapter();
        channelList.setAdapter(adapter);
    }

    // 获取余额，完成后刷新渠道列表
    private void fetchYoubiBalance() {
        // The request carries the user's uid and token and the game union from SdkContext;
        // IdentityVerifier shows the fetching text as its title while it runs.
        RequestParams params = new RequestParams();
        params.put("uid", SdkContext.getInstance().getUser().getUid());
        params.put("token", SdkContext.getInstance().getUser().getToken());
        params.put("game_union", SdkContext.getInstance().getGameConfig().getGameUnion());

        String info = stringOf("m4399_rec_fetching_youbi_balance");
        new IdentityVerifier<>(
                getContext(),
                new YoubiBalanceRequest(params),
                new IdentityVerifier.VerifyCallback<String>() {
                    @Override
                    public void onResult(boolean success, int code, String msg, String data) {
                        // A successful answer has every ".00" removed, so "25.00" becomes "25"
                        // while "12.50" stays. A failure stores "-1", which rows show as a refresh
                        // prompt and clicks use to retry. The list is rebuilt in both cases.
                        if (success) {
                            youbiBalance = data.replace(".00", "");
                        } else {
                            youbiBalance = "-1";
                        }
                        loadChannels();
                    }
                }).startRequestWithTitle(info);
    }

    private void setupTitle() {
        findView("coupon_update").setVisibility(View.GONE);
        ((TextView) findView("title")).setText(stringOf("m4399_rec_choose_channel_title"));
    }

    private void showProtocolDialog() {
        CommonAlertDialog.Builder protocolBuilder = new CommonAlertDialog.Builder(getActivity());
        // Close selects -1, meaning no channel, and finishes; pay selects the default index and
        // finishes. Because the dialog is cancelable, dismissing it any other way leaves the
        // selection and the activity as they are.
        protocolBuilder
                .setCancelable(true)
                .setCornerRadius(ResourceUtils.dipToPx(8.0F))
                .setMessage(ResourceUtils.getString("m4399_rec_pro_dialog_msg_rowa") + "\n" + ResourceUtils.getString("m4399_rec_pro_dialog_msg_rowb"))
                .setNegativeButton(ResourceUtils.getString("m4399_rec_ins_close"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChannelStore.select(-1);
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .setPositiveButton(ResourceUtils.getString("m4399_rec_pro_dialog_pay"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChannelStore.select(ChannelStore.defaultIndex());
                        getActivity().finish();
                    }
                });
        protocolBuilder.create().show();

        // LocalStore.update runs as soon as the dialog is shown, not after a button is pressed.
        LocalStore.update();
    }

    @Override
    protected void loadArguments() {
        // The default channel and coupon availability are read once here and are not refreshed
        // while the list is open.
        order = CouponModel.current();
        defaultChannel = order.defaultChannelId();
        hasCoupon = order.coupon().isAvailable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An expired activity is finished and the parent's view is returned, with no listeners or
        // request set up.
        if (ActivityChecker.finishIfExpired(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(layoutId("m4399_rec_channel_select_fragment"), container, false);
        ((CommonActivity) getActivity()).setBackHandler(this);
        RechargeSettings.instance().isCardCommType();

        leftNav = (LinearLayout) rootView.findViewById(ResourceUtils.getId("navigation_left"));
        channelList = (ListView) findView("channel_lv");
        LocalStore.update();

        setupTitle();
        // The list stays empty until this request answers, because only its callback calls
        // loadChannels.
        fetchYoubiBalance();

        // Listeners are bound before any adapter exists; the item listener reads channels only
        // when a row is clicked.
        bindListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The protocol dialog appears only when all five conditions hold: nothing selected yet,
        // the protocol confirmed and checked, the default channel present with status 0 or above,
        // and a pay status code other than -1. A null entry counts as unavailable.
        boolean noChannelSelected = ChannelStore.selected() == -1;
        boolean isProtocolConfirmed = LocalStore.isProtocolConfirmed();
        boolean isProtocolChecked = ChannelStore.isProtocolChecked();
        PayChannel entry = ChannelStore.channels().get(ChannelStore.defaultIndex());
        boolean isChannelAvailable = false;
        if (entry != null) {
            isChannelAvailable = entry.status() >= 0;
        }

        boolean isStatusUnset = PayStatus.current().code() == -1;

        if (noChannelSelected && isProtocolConfirmed && isProtocolChecked && isChannelAvailable && !isStatusUnset) {
            showProtocolDialog();
        } else {
            getActivity().finish();
        }
    }

    /**
     * 渠道列表的适配器。
     */
    class ChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Every channel keeps its row, so positions line up with channel order; getView hides
            // the restricted ones when the pay status asks for it.
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.valueAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * TargetApi covers setAlpha on views, which needs Honeycomb.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PayChannel item = channels.valueAt(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        layoutId("m4399_rec_channel_item"),
                        null);
            }
            // A recycled row may carry GONE, so visibility is set on every call. Restricted
            // channels hide when the protocol is confirmed and the pay status asks for it; all
            // others show.
            if (item.restricted && LocalStore.isProtocolConfirmed()) {
                convertView.setVisibility(PayStatus.current().isHidden() ? View.GONE : View.VISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
            final ImageView iconImg = (ImageView) convertView.findViewById(viewId("item_image"));
            iconImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The icon loads asynchronously. The callback sets the bitmap on the ImageView
            // captured for this call, and a null bitmap leaves the old image in place.
            AppContext.getImageLoader()
                    .loadImage(item.iconUrl, AppContext.getImageOptions(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(
                                String imageUri,
                                View view,
                                Bitmap loadedImage) {
                            if (loadedImage != null) {
                                BitmapDrawable bd = new BitmapDrawable(
                                        AppContext.getContext().getResources(),
                                        loadedImage);
                                iconImg.setImageDrawable(bd);

                            }
                        }
                    });
            TextView remaindMoney = (TextView) convertView.findViewById(viewId("item_remaind_money"));
            final TextView nameTv = (TextView) convertView.findViewById(viewId("item_text"));
            nameTv.setText(item.channelName);

            final TextView notificationTv = (TextView) convertView.findViewById(viewId("item_label"));
            final View enterArrowImg = convertView.findViewById(viewId("item_arrow"));

            // The label is made visible on each call because a recycled row may have hidden it in
            // the last branch below.
            notificationTv.setVisibility(View.VISIBLE);

            // The youbi channel shows its balance
            if (item.channelName.contains(stringOf("m4399_rec_channel_youbi"))) {
                // The youbi row is recognised by its name containing the youbi string. With
                // balance "25" it shows the prefix, then "25" and the unit in the font colour,
                // then the suffix; "-1" shows the refresh text instead.
                remaindMoney.setVisibility(View.VISIBLE);
                if (youbiBalance.equals("-1")) {
                    remaindMoney.setText(textOf("m4399_rec_inquiry_refresh"));
                } else {
                    remaindMoney.setText(Html.fromHtml(stringOf("m4399_rec_remaind_money_pre")
                            + "<font color='#FD9615'>"
                            + youbiBalance
                            + stringOf("m4399_rec_unit_youbi")
                            + "</font>"
                            + stringOf("m4399_rec_remaind_money_after")));
                }
            } else {
                remaindMoney.setVisibility(View.GONE);
            }

            // Maintenance takes priority over status. Both grey states dim the arrow, icon and
            // name to half alpha, and the available branch restores full alpha because rows are
            // reused.
            if (item.isMaintained()) { //维护中，置灰
                enterArrowImg.setAlpha(0.5f);
                iconImg.setAlpha(0.5f);
                nameTv.setAlpha(0.5f);
                nameTv.setTextColor(colorOf("m4399_rec_color_gray_bbbbbb"));
                notificationTv.setText(stringOf("m4399_rec_in_maintained"));
                notificationTv.setBackgroundResource(drawableId("m4399_rec_channel_label_gray_bg"));
            } else if (item.status() == -1) {
                enterArrowImg.setAlpha(0.5f);
                iconImg.setAlpha(0.5f);
                nameTv.setAlpha(0.5f);
                nameTv.setTextColor(colorOf("m4399_rec_color_gray_bbbbbb"));
                notificationTv.setText(stringOf("m4399_rec_unsupport_money_recharge"));
                notificationTv.setBackgroundResource(drawableId("m4399_rec_channel_label_gray_bg"));
            } else { //可用状态
                enterArrowImg.setAlpha(1f);
                iconImg.setAlpha(1f);
                nameTv.setAlpha(1f);
                nameTv.setTextColor(colorOf("m4399_rec_color_black_333333"));
                // Coupon labels apply only when the order has an available coupon, and statuses 2
                // and 3 pick different texts. Otherwise the channel's own label shows, or no label
                // when it is empty.
                if (hasCoupon && item.status() == 2) { //优惠券不可用
                    notificationTv.setText(stringOf("m4399_rec_unsupport_coupon"));
                    notificationTv.setBackgroundResource(drawableId("m4399_rec_channel_label_green_bg"));
                } else if (hasCoupon && item.status() == 3) {
                    notificationTv.setText(stringOf("m4399_rec_transform_coupon"));
                    notificationTv.setBackgroundResource(drawableId("m4399_rec_channel_label_green_bg"));
                } else if (!TextUtils.isEmpty(item.label())) {
                    notificationTv.setText(item.label());
                    notificationTv.setBackgroundResource(drawableId("m4399_rec_channel_label_bg"));
                } else {
                    notificationTv.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
}
