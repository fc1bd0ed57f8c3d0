/*
 * Drives the main recharge screen: it shows the account, amount, selected coupon and selected pay
 * channel, and turns a pay-button tap into a payment through a channel-specific implementation.
 * initViews picks the highest-value coupon and restores the user's saved channel once the host
 * reports its data ready, then refreshViews repaints the channel, coupon and price views in that
 * order. Channel and coupon choices come back through onActivityResult with request codes 202 and
 * 201. startPay writes into the shared coupon model and lets handlePayPrecondition take over for
 * some channel ids. Otherwise it checks availability, app presence or SMS permission before pay()
 * hands the model to a freshly created payment object.
 */
package cn.m4399.recharge.ui.fragment.other;

import app.identity.AppContext;
import app.sdk.core.identity.Account;
import app.sdk.core.identity.ChannelIds;
import app.identity.PayConfig;
import app.sdk.core.identity.PayRecord;
import app.pay.factory.PayRegistry;
import app.pay.qq.PayImpl;
import pay.sdk.core.support.ChannelStore;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.common.permission.PermissionCallback;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.widget.CommonAlertDialog;
import cn.m4399.recharge.model.Coupon;
import cn.m4399.recharge.model.CouponModel;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.model.callback.PayListener;
import cn.m4399.recharge.thirdparty.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WoCfmFragment;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;
import cn.m4399.recharge.utils.common.DeviceUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class MainFragment extends BaseFragment {
    /**
     * Replaced on every pay() or payAfterSmsConfirm call and null until the first attempt; a null
     * result from the registry makes that attempt do nothing.
     */
    protected PayImpl payment;
    // 充值渠道相关
    private PayChannel payChannel;  // 当前的支付渠道，构造时可能为null
    private TextView mainChannelText;
    private ImageView mainChannelIcon;
    private ImageView couponIcon;
    private LinearLayout chooseChannelView;

    // 判断是否点击过选择充值渠道
    private boolean pendingPay = false;

    // 优惠券
    private TextView couponText;
    private LinearLayout couponContainer;
    private View couponView;
    /**
     * Coupon shown as applied: set by selectBestCoupon or from the model's selection when the
     * coupon chooser returns, and read by the coupon and price views.
     */
    private Coupon selectedCoupon;

    // 用户账号
    private TextView accountText;

    // 金额信息
    private TextView originMoneyText;
    // 付款方式按钮 "下一步"/"确认支付"
    private Button payButton;
    private TextView sumText;
    private TextView productNameText;

    // 初始化变量
    @Override
    protected void initData() {
        // getInstance returns a shared model; this fragment writes the channel, the money and the
        // coupon selection into it, so those writes outlive this screen's views.
        couponModel = CouponModel.getInstance();
        // Records the amount as it stands now, before startPay overwrites the model's money with
        // the pay-info value.
        PayRecord.record(couponModel.getMoney());
    }

    /**
     * 初始化视图，根据上一个界面传来的数据初始化该界面各填充内容
     */
    protected void initViews() {
        initNavBar();
        findViews();
        // couponModel comes from initData; the null branch only blanks the account label.
        accountText.setText(couponModel == null ? "" : couponModel.getAccountName());
        // Coupon and channel restoration run only when the host says its data is ready; otherwise
        // refreshViews still runs, with payChannel null and no coupon chosen.
        if (fragListener.isDataReady()) {
            selectBestCoupon();
            // 1、载入记录的缓存渠道
            restoreSavedOrder();
        }
        // 2、根据缓存渠道显示效果
        refreshViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 202 is the channel chooser's request code; resultCode is ignored here and only the
        // store's selected index decides.
        if (requestCode == 202) {
            // Index -1 means nothing was chosen. In that case pendingPay stays set and payChannel
            // keeps its previous value.
            if (ChannelStore.selected() != -1) {
                payChannel = ChannelStore.channels().get(ChannelStore.selected());
                refreshViews();

                // 判断有无选择渠道
                if (pendingPay) {
                    // Resumes a payment asked for by a pay tap made with no channel; clearing the
                    // flag afterwards keeps a later channel change from starting another payment.
                    startPay();
                    pendingPay = false;
                }
            }
        } else if (requestCode == 201) {
            // Only result code 1002 applies the chooser's coupon; any other result keeps
            // selectedCoupon as it was.
            if (resultCode == 1002) {
                selectedCoupon = couponModel.coupons().getSelected();
                refreshViews();
            }
        }
    }

    // 还原后退之前的选择的支付方式
    private void restoreSavedOrder() {
        // A saved channel is dropped when missing, unavailable or commFree; selecting -1 marks no
        // choice in the store, and payChannel stays null.
        PayChannel saved = ChannelStore.load(Account.getUserId());
        if (saved == null || saved.isUnavailable() || saved.commFree) {
            ChannelStore.select(-1);
            return;
        }

        payChannel = saved;
        // Writes the restored channel into the shared model at once, so the model matches what the
        // screen will show.
        couponModel.setChannel(payChannel);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FragChangedListener; a failed cast is rethrown with
            // a message naming the activity. lastPayTime is reset on every attach.
            fragListener = (FragChangedListener) activity;
            lastPayTime = 0;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragChangedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated and wired only on the first call; later calls return whatever
        // BaseFragment's onCreateView gives, so initViews and listener binding never run twice.
        if (!isViewCreated()) {
            rootView = inflater.inflate(BaseFragment.getLayout("m4399_rec_page_main"), container, false);

            // initViews must run before bindClickListeners, because findViews inside it assigns
            // the views the listeners are attached to.
            initViews();
            bindClickListeners();
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Saves the current channel, possibly null, into the shared model whenever the fragment
        // stops.
        couponModel.setChannel(payChannel);
        super.onStop();
    }

    // 切换到具体子页面
    private void switchFragment(int type) {
        // Passes the channel id straight to the host listener as the page type.
        fragListener.onSwitch(type);
    }

    // 绑定界面上相关元素对应的事件监听
    private void bindClickListeners() {
        // 选择优惠券
        couponContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCouponChooser();
            }
        });
        // 选择充值渠道
        chooseChannelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChooser();
            }
        });
        // 充值按钮
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否选择支付渠道
                if (payChannel == null) {
                    // Remembers the tap so onActivityResult can start payment as soon as the
                    // chooser returns a channel.
                    pendingPay = true;
                    openChannelChooser();
                } else {
                    pendingPay = false;
                    startPay();
                }
            }
        });
    }

    // 支付的一些前置界面或者操作，返回true表示已由此处接管
    private boolean handlePayPrecondition() {
        // Requires a non-null payChannel. Returns true when a dialog or sub-page took over
        // payment, which makes startPay stop; the Bundle is used only by the sub-page branch.
        boolean forward = true;

        // 更新选中的付款方式
        Bundle args = new Bundle();
        // 传入本次充值的金额、商品信息到下一个 Fragment
        args.putString("money", couponModel.getMoney());
        args.putString("subject", productNameText.getText().toString());
        args.putInt("channel_id", payChannel.getId());

        // 判断渠道类型，是否要显示二级页面
        if (payChannel.getId() == 79 || payChannel.getId() == ChannelIds.SMS_CHANNEL_ID) {
            // 弹出提示信息，用户点击确定后发起支付
            showConfirmDialog();
        } else if (payChannel.getId() == 80 && payChannel.isValidAmount(couponModel.getMoney())) {
            // 支持金额的沃支付，跳转至沃支付子页面，用户点击确认支付后返回支付结果
            WoCfmFragment woCfmFragment = new WoCfmFragment();
            woCfmFragment.setArguments(args);
            // The sub-page is added with the channel id as its type.
            fragListener.addFragment(woCfmFragment, payChannel.getId());
        } else if (payChannel.getId() == 149 && payChannel.isValidAmount(couponModel.getMoney())) {
            // 输入手机号后发起支付
            new SmsRechargeDialog(getActivity(), new SmsRechargeDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // 发起支付
                    payAfterSmsConfirm();
                }
            }).show();
        } else {
            // Any other id, and ids 80 or 149 whose channel rejects the amount, falls through to
            // startPay's remaining checks.
            forward = false;
        }

        return forward;
    }

    /**
     * 选择最优惠的优惠券
     */
    private void selectBestCoupon() {
        // Linear scan for the largest coupon value; ties keep the earlier coupon because only a
        // strictly greater value moves pos. Example: values 5, 10, 10 set pos to 0, then 1, then
        // it stays 1. An empty list leaves pos at -1, so nothing is selected.
        int pos = -1;
        for (int i = 0; i < couponModel.coupons().getList().size(); ++i) {
            // Reads index 0 while pos is still -1, so the lookup stays in range for any non-empty
            // list.
            Coupon best = couponModel.coupons().getList().get(pos > -1 ? pos : 0);
            if (pos < 0 || couponModel.coupons().getList().get(i).getValue() > best.getValue()) {
                pos = i;
            }
        }

        if (pos > -1) {
            selectedCoupon = couponModel.coupons().getList().get(pos);
            // Mirrors the choice into the model's coupon list by id.
            couponModel.coupons().select(selectedCoupon.getId());
        }
    }

    /**
     * 打开渠道选择器
     */
    private void openChannelChooser() {
        Intent intent = new Intent(getActivity(), CommonActivity.class);
        Bundle bundle = new Bundle();
        // The empty Bundle adds no extras; only fragment_type tells CommonActivity which chooser
        // to show. The result comes back under request code 202.
        intent.putExtra("fragment_type", CommonActivity.TYPE_CHANNEL_SELECT);
        intent.putExtras(bundle);
        startActivityForResult(intent, 202);
    }

    /**
     * 打开优惠券选择器
     */
    private void openCouponChooser() {
        Intent intent = new Intent(getActivity(), CommonActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("fragment_type", CommonActivity.TYPE_COUPON_SELECT);
        intent.putExtras(bundle);
        // The chosen coupon comes back in onActivityResult under request code 201.
        startActivityForResult(intent, 201);
    }

    /**
     * 初始化导航条
     */
    private void initNavBar() {
        navBar = (RechargeNavBarView) findView("nav");
        navBar.setLeftText(BaseFragment.getString("m4399_rec_main_title"));
        navBar.setRightText(BaseFragment.getString("m4399_rec_help_title"));
        // 是否显示帮助按钮
        navBar.setRightVisible(true);
        navBar.setOnClickListener(new RechargeNavBarView.NavListener() {
            @Override
            public void onHelpClick() {
                HelpFragment fragment = new HelpFragment();
                // Replaces the frag_content container with the help page and adds it to the back
                // stack, so back returns here; commitAllowingStateLoss lets the commit proceed
                // even after state has been saved.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(ResourceUtils.getId("frag_content"), fragment);
                transaction.addToBackStack(HelpFragment.class.getName());
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onBackClick() {
                // Back closes the whole hosting activity instead of popping a fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * 变量初始化查找，统一findView
     */
    private void findViews() {
        mainChannelText = (TextView) findView("main_channel");
        mainChannelIcon = (ImageView) findView("main_channel_icon");
        // These lookups need rootView to be inflated, which onCreateView does before initViews.
        couponText = (TextView) rootView.findViewById(BaseFragment.getId("tv_coupon_url"));
        couponContainer = (LinearLayout) rootView.findViewById(BaseFragment.getId("ll_coupon_container"));

        chooseChannelView = (LinearLayout) findView("choose_channel_view");
        couponView = rootView.findViewById(BaseFragment.getId("coupon_view"));
        accountText = (TextView) findView("rec_account");
        sumText = (TextView) findView("sum");
        productNameText = (TextView) findView("product_name");
        originMoneyText = (TextView) findView("origin_money");
        couponIcon = (ImageView) findView("main_coupon_icon");
        payButton = (Button) findView("goto_pay");
    }

    /**
     * 发起支付请求
     */
    private void startPay() {
        // The channel is written to the model first, so the precondition dialogs and the payment
        // object see it.
        couponModel.setChannel(payChannel);
        // The model's amount is set back to this recharge's own amount, not the displayed price.
        couponModel.setMoney(couponModel.getPayInfo().get("je"));
        // Order of checks: the precondition handlers, then a commFree channel that rejects the
        // amount, then an unavailable channel (both send the host to that channel's page), then id
        // 54, which needs checkWeChatInstalled to pass.
        if (handlePayPrecondition()) {
            return;
        } else if (payChannel.commFree
                && !payChannel.isValidAmount(couponModel.getMoney())) {
            // 渠道不支持此单笔充值金额的情况下，不关闭界面
            switchFragment(payChannel.getId());
        } else if (payChannel.isUnavailable()) {
            // 渠道不可用的情况下，不关闭界面
            switchFragment(payChannel.getId());
        } else if (payChannel.getId() != 54 || checkWeChatInstalled()) {
            // Channels in PERMISSION_CHANNELS pay only after SEND_SMS is granted; id 39 pays only
            // when isQqWalletInstalled is true, otherwise it shows a toast and stops.
            if (ChannelIds.PERMISSION_CHANNELS.contains(payChannel.getId())) {
                requestSmsPermissionAndPay();
            } else if (payChannel.getId() == 39 && !isQqWalletInstalled()) {
                Toast.makeText(getActivity(), ResourceUtils
                        .getString("m4399_rec_qq_wallet_not_support"), Toast.LENGTH_SHORT).show();
            } else {
                pay();
            }
        }
    }

    /**
     * 根据渠道生成支付器，然后走支付流程
     */
    private void pay() {
        // A new payment object is made for each attempt; nothing happens if the registry returns
        // null or canPay() is false. Both callbacks replace the current fragment with the one the
        // payment supplies.
        payment = PayRegistry.createPayImpl(getActivity(), payChannel.getId());
        if (payment != null && canPay()) {
            payment.pay(couponModel, new PayListener() {
                @Override
                public void onNext(BaseFragment fragment, int type) {
                    fragListener.replaceFragment(fragment, type);
                }

                @Override
                public void onBack(BaseFragment fragment, int type) {
                    fragListener.replaceFragment(fragment, type);
                }
            });
        }
    }

    /**
     * 提示框
     */
    private void showConfirmDialog() {
        // Cancelable dialog for id 79 and the SMS channel: cancel only dismisses, and send
        // dismisses and calls pay() directly, skipping startPay's later checks.
        CommonAlertDialog.DialogBuilder builder = new CommonAlertDialog.DialogBuilder(getActivity()).setCancelable(true);
    
        builder.setNegativeButton(
                ResourceUtils.getString("m4399_rec_cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(
                ResourceUtils.getString("m4399_rec_sms_send"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pay();
                    }
                });
        builder.setContentLayout(getCustomLayout("hpay_custom_confim_dialog"));

        builder.setLayout(getLayout("m4399_ope_worn_alert_dialog"));
        // The phone_tv view opens the dialer with the hotline number from resources, launched with
        // FLAG_ACTIVITY_NEW_TASK.
        builder.setViewClickListener(getId("phone_tv"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ResourceUtils.getString("m4399_rec_hotline_4399")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    /**
     * 短信确认后，更新充值金额并发起支付
     */
    private void payAfterSmsConfirm() {
        // Same flow as pay(), but run from the phone dialog's confirm callback, so the amount is
        // re-read from the pay info at that later moment.
        payment = PayRegistry.createPayImpl(getActivity(), payChannel.getId());
        // 更新充值金额
        couponModel.setMoney(couponModel.getPayInfo().get("je"));
        if (payment != null && canPay()) {
            payment.pay(couponModel, new PayListener() {
                @Override
                public void onNext(BaseFragment fragment, int type) {
                    fragListener.replaceFragment(fragment, type);
                }

                @Override
                public void onBack(BaseFragment fragment, int type) {
                    fragListener.replaceFragment(fragment, type);
                }
            });
        }
    }

    /**
     * 更新支付按钮文字
     */
    private void updatePayButtonText() {
        // Requires payChannel to be non-null. The label reads "next step" for channels that are
        // commFree or unavailable, since startPay may send those to a channel page instead of
        // paying.
        if (payChannel.commFree || payChannel.isUnavailable()) {
            payButton.setText(BaseFragment.getString("m4399_rec_next_step"));
        } else {
            payButton.setText(BaseFragment.getString("m4399_rec_confirm_pay"));
        }
    }

    /**
     * 刷新各个视图
     */
    private void refreshViews() {
        // Channel goes first because the coupon and price views read payChannel when deciding what to
        // show.
        refreshChannelView();
        refreshCouponView();
        refreshPriceText();
        refreshOriginPrice();
    }

    /**
     * 刷新原价
     */
    private void refreshOriginPrice() {
        // The discounted price shows only with a coupon and a channel that is absent or neither
        // unavailable nor commFree. Example: price 30 and coupon value 5 show 25, with 30 struck
        // through as the original.
        if (selectedCoupon != null
                && (null == payChannel
                    || !payChannel.isUnavailable()
                    && !payChannel.commFree)) {
            sumText.setText(String.valueOf(couponModel.getPrice() - selectedCoupon.getValue()));
            originMoneyText.setVisibility(View.VISIBLE);
            originMoneyText.setText(String.format(BaseFragment.getString("m4399_rec_origin_money"), couponModel.getPrice()));
            // setFlags replaces all paint flags with strike-through plus anti-aliasing.
            originMoneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            // With no discount, the model's money string is shown as is.
            sumText.setText(couponModel.getMoney());
            originMoneyText.setVisibility(View.GONE);
        }
        TextView priceDesView = (TextView) findView("price_des");
        // The no-communication-fee note appears only for commFree channels.
        if (payChannel != null && payChannel.commFree) {
            priceDesView.setVisibility(View.VISIBLE);
            priceDesView.setText(String.format(BaseFragment.getString("m4399_rec_without_communication_fee")));
        } else {
            priceDesView.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新优惠券按钮
     */
    private void refreshCouponView() {
        // The count covers the whole coupon list, not only usable coupons.
        int couponCount = couponModel.coupons().getList().size();
        if (couponCount > 0) {
            couponView.setVisibility(View.VISIBLE);
            // 该类型渠道不使用代金券
            if (null != payChannel && payChannel.getType() == 2) {
                couponIcon.setVisibility(View.GONE);
                couponContainer.setEnabled(false);
                couponText.setEnabled(false);
                couponText.setText(BaseFragment.getString("m4399_rec_coupon_unsupport"));
                // Type-2 channels disable the coupon row and select id "-3" in the model's list,
                // so no coupon is attached for them; selectedCoupon itself is left unchanged.
                couponModel.coupons().select("-3");
            } else {
                couponIcon.setVisibility(View.VISIBLE);
                couponContainer.setEnabled(true);
                couponText.setEnabled(true);
                if (selectedCoupon != null) {
                    couponText.setText(String.format(BaseFragment.getString("m4399_rec_coupon_money_chosed"), selectedCoupon.getValue()));
                } else {
                    couponText.setText(String.format(BaseFragment.getString("m4399_rec_coupon_number"), couponModel.coupons().getList().size()));
                }
            }

        } else {
            // With no coupons, the whole coupon section is hidden.
            couponView.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新渠道信息
     */
    private void refreshChannelView() {
        // With no channel, the label, icon and button text keep whatever they showed before.
        if (payChannel != null) {
            mainChannelText.setText(payChannel.channelName);
            mainChannelIcon.setVisibility(View.VISIBLE);
            // The icon loads asynchronously and is set only when a bitmap arrives, so a failed
            // load leaves the previous icon in place.
            AppContext.getImageLoader().loadImage(payChannel.iconUrl, AppContext.getImageOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        BitmapDrawable drawable = new BitmapDrawable(AppContext.getContext().getResources(), loadedImage);
                        mainChannelIcon.setImageDrawable(drawable);
                    }
                }
            });
            updatePayButtonText();
        }
    }

    /**
     * 刷新价格信息
     */
    private void refreshPriceText() {
        // The amount is converted with the currency's rate and offset unless the model supplies
        // its own price text. Example: rate 10 and offset 0 turn price 10 into 100.
        PayCurrency currency = PayConfig.getInstance().getCurrency();
        String total = hasPriceText() ? couponModel.getPriceText()
                : String.valueOf(couponModel.getPrice() * currency.getRate() + currency.getOffset());
        // Type-3 channels with a coupon append the coupon value, converted the same way, in a
        // highlight color after a plus sign; the text is then parsed as HTML.
        if (payChannel != null && payChannel.getType() == 3 && selectedCoupon != null) {
            String voucher = String.valueOf(selectedCoupon.getValue() * currency.getRate() + currency.getOffset());
            total += "+<font color='#fe9515'>" + voucher + "</font>";
        }
        productNameText.setText(Html.fromHtml(total));
    }

    /**
     * 判断手机是否能打开QQ钱包
     */
    private boolean isQqWalletInstalled() {
        // Asks the package manager whether any activity can handle this mqqapi URI; true means
        // some installed app resolves it.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://forward/url?src_type=" +
                        "web&style=default&=1&version=1&url_prefix=" +
                        "aHR0cHM6Ly9teXVuLnRlbnBheS5jb20vbXFxL3BheS9pbmRleC5zaHRtbD9zY2" +
                        "hlbWE9bTQzOTlzZGs6Ly9wb3JkZXI9MjAxNjA3MTIxOTQxMDczMzIzMzAw" +
                        "NyZhcHBfanVtcD0xJl93dj0xMDI3JnQ9MVYzZDY4OTZkZmQwN2M0YmMwNzA1ZDQ5OWV" +
                        "lYTU1ZDI="))
                .resolveActivity(getActivity().getPackageManager()) != null;
    }

    /**
     * 短信权限申请，不同意就不允许继续支付
     */
    private void requestSmsPermissionAndPay() {
        // pay() runs only from onGranted; rationale and denial both show the same toast and go no
        // further.
        SdkContext.get().permissions().request(getActivity(), new PermissionCallback() {
            @Override
            public void onGranted() {
                pay();
            }

            @Override
            public void onRationale() {
                Toast.makeText(getActivity(), ResourceUtils
                        .getString("m4399_rationale_sms_pay"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDenied() {
                Toast.makeText(getActivity(), ResourceUtils
                                .getString("m4399_rationale_sms_pay"), Toast.LENGTH_SHORT)
                        .show();
            }
        }, ResourceUtils.getString("m4399_rationale_sms_permission"), Manifest.permission.SEND_SMS);
    }

    /**
     * 检查微信是否安装
     */
    private boolean checkWeChatInstalled() {
        // registerWeChat is called whether or not the app is installed; a missing app gives a long
        // toast and false, which stops startPay.
        boolean result = true;
        boolean installed = DeviceUtils.isWeChatInstalled(getActivity().getApplicationContext());
        DeviceUtils.registerWeChat(getActivity().getApplicationContext());
        if (!installed) {
            Toast.makeText(getActivity(), ResourceUtils.getText("m4399_rec_wx_install_tips"), Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }
}
