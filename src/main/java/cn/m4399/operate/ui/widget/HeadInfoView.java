/*
 * Builds the account header of the main page: it inflates a fixed layout into itself, fills in the
 * user's name, avatar and customer-service entry from the SDK account, and turns taps on the
 * header tiles into dialogs, fragment swaps or link requests. The constructor runs initViews,
 * bindClickListeners, refresh and revalidateUser in that order, because each step uses views found
 * by the one before. The ping check and the silent account validation report back through
 * callbacks that advance the shared ProgressHelper, so setPgController must be called before those
 * callbacks fire. While attached to a window, the view also listens to the shared ping monitor and
 * recolours its latency badge on each update.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.device.AccountInfo;
import cn.m4399.operate.device.BannerInfo;
import cn.m4399.operate.device.CustomerServiceInfo;
import cn.m4399.operate.device.NetworkStatus;
import cn.m4399.operate.control.accountcenter.AccountHelper;
import cn.m4399.operate.control.accountcenter.AccountValidator;
import cn.m4399.operate.control.accountcenter.ContactServiceLoader;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.EventStats;
import cn.m4399.operate.stats.PingChecker;
import cn.m4399.operate.stats.PingMonitor;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.progress.ProgressHelper;
import cn.m4399.operate.ui.fragment.PersonalSettingFragment;
import cn.m4399.operate.ui.fragment.DialogHelper.DialogBuilder;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.recharge.thirdparty.universalimageloader.core.DisplayImageOptions;
import cn.m4399.recharge.thirdparty.universalimageloader.core.ImageLoader;
import cn.m4399.recharge.thirdparty.universalimageloader.core.display.RoundedBitmapDisplayer;
import cn.m4399.recharge.ui.widget.InquiryBar;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Represents UI when entered main page.
 */
public class HeadInfoView extends RelativeLayout implements View.OnClickListener,
            PingMonitor.PingListener {

    /**
     * Holds the same object as this view, because inflating with this as the root attaches the
     * layout's children here and returns this.
     */
    private View rootView;
    private ImageView vipArrow;
    private TextView userName;
    private ImageView avatarView;
    /**
     * Set at draw time from vipArrow's drawable rather than during inflation.
     */
    private AnimationDrawable vipArrowAnimation;
    private LinearLayout msgView;
    private LinearLayout giftView;
    private TextView siteView;
    private LinearLayout qqClientView;
    private RelativeLayout avatarLayout;
    private ImageView msgDot;

    private TextView pingValue;
    private LinearLayout pingView;
    private View lineOne;
    private View lineTwo;

    private TextView customerServiceText;
    private ImageView customerServiceImg;
    /**
     * Rebound to the current account's uid, token and game key on every refresh.
     */
    private InquiryBar inquiryBar = null;

    private PingChecker pingChecker;
    /**
     * Snapshot of the SDK account taken by refresh. refreshCustomerService reads it, so it must
     * not run before refresh has set it.
     */
    private AccountInfo account;

    /**
     * Set only by showBanner when it receives at least one non-empty URL, and read by the gift and
     * site click handlers; null until then.
     */
    private String siteUrl;
    private String giftUrl;
    private String giftTitle;
    /**
     * Null until setPgController is called. The ping and validation callbacks call advance on it.
     */
    private ProgressHelper pageController;

    public HeadInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        bindClickListeners();
        refresh();

        revalidateUser();
    }

    /**
     * The view must be created with a FragmentActivity context, or this cast throws
     * ClassCastException.
     */
    private FragmentActivity getActivity() {
        return (FragmentActivity) getContext();
    }

    @Override
    public void onClick(View v) {
        // ResourceUtils.id resolves ids by name at runtime, so they are not compile-time constants
        // and must be compared in an if chain rather than a switch.
        int id = v.getId();
        if (id == ResourceUtils.id("index_client_qq")) {
            // The contact info is loaded first. The event report, the dialog, hiding the VIP arrow
            // and marking the account as having seen the service all wait until it arrives.
            ContactServiceLoader.load(new ContactServiceLoader.ContactCallback() {
                @Override
                public void onLoaded(CustomerServiceInfo customerService) {
                    EventStats.reportEvent(8);
                    new ContactServiceDialog(getActivity(), customerService).show();
                    vipArrow.setVisibility(View.GONE);
                    SdkContext.getInstance().getAccount().setContactServiceShown(true);
                }
            });
        } else if (id == ResourceUtils.id("index_head_avater_view")) {
            // The event is reported before the expiry check, so it is counted even when the
            // activity is finishing and no fragment is shown.
            EventStats.reportEvent(6);
            if (!ActivityChecker.finishIfExpired(getActivity())) {
                AccountHelper.replaceFragment(getActivity(), new PersonalSettingFragment());
            }
        } else if (id == ResourceUtils.id("index_msg_view")) {
            if (!ActivityChecker.finishIfExpired(getActivity())) {
                // The unread dot is hidden as soon as the tile is tapped, before the link is
                // resolved.
                msgDot.setVisibility(INVISIBLE);
                AccountHelper.requestLink(getActivity(), ApiUrls.MESSAGE_CENTER_URL, ApiUrls.MESSAGE_CENTER_KEY,
                        new AccountHelper.LinkCallback() {
                            @Override
                            public void onLinkResolved(String url, String backupUrl) {
                                // The resolved url becomes the content of a type 9 dialog titled
                                // with the information-center string.
                                new DialogBuilder(getActivity()).setType(9)
                                        .setContent(url)
                                        .setTitle(ResourceUtils.string("m4399_ope_usercenter_information_center"))
                                        .show();
                            }
                        });
            }
        } else if (id == ResourceUtils.id("index_gift")) {
            // giftUrl and giftTitle come from the last showBanner call that had a URL. showBanner
            // hides this tile when the gift URL is empty.
            new DialogBuilder(getActivity()).setType(10).setUrl(giftUrl)
                    .setContent(giftTitle)
                    .setTitle(ResourceUtils.string("m4399_ope_index_gift"))
                    .setImage(ResourceUtils.drawable("m4399_ope_dialog_img_gift_bag"))
                    .setMessage(ResourceUtils.string("m4399_ope_pop_gift_bag_msg")).show();
        } else if (id == ResourceUtils.id("index_site")) {
            new DialogBuilder(getActivity()).setType(11).setUrl(siteUrl)
                    .setTitle(ResourceUtils.string("m4399_ope_index_website"))
                    .setImage(ResourceUtils.drawable("m4399_ope_dialog_img_website"))
                    .setMessage(ResourceUtils.string("m4399_ope_pop_website_msg")).show();
        }
    }

    public void setPgController(ProgressHelper pageController) {
        this.pageController = pageController;
    }

    private void bindClickListeners() {
        qqClientView.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        msgView.setOnClickListener(this);
        giftView.setOnClickListener(this);
        siteView.setOnClickListener(this);
    }

    /**
     * Returns true when there is no activity or it is finishing. Callbacks use it to skip UI work
     * once the page is leaving.
     */
    private boolean isActivityFinished() {
        if (getActivity() == null || getActivity().isFinishing()) {
            Logger.debug("IndexFragment's activity is finished!");
            return true;
        }

        return false;
    }

    /**
     * Rechecks the user without UI. On success the progress controller advances only while the
     * activity is alive; on failure it advances unconditionally.
     */
    private void revalidateUser() {
        new AccountValidator()
                .validateSilently(getActivity(), true, new AccountValidator.ValidateListener() {
                    @Override
                    public void onValidated(User user) {
                        if (!isActivityFinished()) {
                            pageController.advance();
                            Logger.debug("reValidateUser finished");
                        }
                    }

                    @Override
                    public void onValidateFailed(int code, String msg, String tip) {
                        pageController.advance();
                    }

                });
    }

    /**
     * VIP state 0 shows the common service entry only if the config enables it, and hides the
     * entry otherwise. Any other VIP state always shows the VIP variant.
     */
    private void refreshCustomerService() {
        if (account.getVipState() == 0) {
            if (SdkContext.getInstance().getConfig().isCommonServiceEnabled()) {
                qqClientView.setVisibility(View.VISIBLE);
                customerServiceImg.setImageResource(
                        ResourceUtils.drawable("m4399_ope_custmer_service_common"));
                customerServiceText.setText(
                        ResourceUtils.string("m4399_ope_common_qq_client"));
            } else {
                qqClientView.setVisibility(View.GONE);
            }
        } else {
            qqClientView.setVisibility(View.VISIBLE);
            customerServiceImg.setImageResource(
                    ResourceUtils.drawable("m4399_ope_custmer_service_vip"));
            customerServiceText.setText(
                    ResourceUtils.string("m4399_ope_vip_qq_client"));
        }
    }

    private void initViews(Context cxt) {
        rootView = LayoutInflater.from(cxt).inflate(
                ResourceUtils.layout("m4399_ope_index_base_info"),
                this);

        vipArrow = (ImageView) rootView.findViewById(
                ResourceUtils.id("index_vip_arrow"));
        userName = (TextView) rootView.findViewById(
                ResourceUtils.id("index_user_name"));
        avatarView = (ImageView) rootView.findViewById(
                ResourceUtils.id("index_user_avater"));
        // Message view
        msgView = (LinearLayout) rootView.findViewById(ResourceUtils.id("index_msg_view"));
        giftView = (LinearLayout) rootView.findViewById(ResourceUtils.id("index_gift"));
        qqClientView = (LinearLayout) rootView.findViewById(ResourceUtils.id("index_client_qq"));
        customerServiceText = (TextView) rootView.findViewById(ResourceUtils.id("customer_service"));
        // Because rootView is this view, finding directly on this gives the same result as going
        // through rootView.
        customerServiceImg = (ImageView) findViewById(ResourceUtils.id("customerServiceImg"));
        siteView = (TextView) rootView.findViewById(ResourceUtils.id("index_site"));
        lineOne = rootView.findViewById(ResourceUtils.id("index_line_one"));
        lineTwo = rootView.findViewById(ResourceUtils.id("index_line_two"));

        avatarLayout = (RelativeLayout) rootView.findViewById(
                ResourceUtils.id("index_head_avater_view"));
        msgDot = (ImageView) rootView.findViewById(ResourceUtils.id("index_msg_dot"));

        // 显示网络延迟
        pingView = (LinearLayout) rootView.findViewById(ResourceUtils.id("ping_view"));
        // Badge visibility is decided once, at construction, from the config.
        pingView.setVisibility(SdkContext.getInstance().getConfig().isPingShown() ? View.VISIBLE : View.GONE);

        pingValue = (TextView) rootView.findViewById(ResourceUtils.id("ping_value_tv"));

        // Start the animation of the VIP arrow
        vipArrow.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener stays registered, so this runs before every draw. The drawable must
                // be an AnimationDrawable or the cast fails, and returning true lets the frame
                // draw.
                vipArrowAnimation = (AnimationDrawable) vipArrow.getDrawable();
                vipArrowAnimation.start();
                return true;
            }
        });
        pingChecker = new PingChecker();
        inquiryBar = (InquiryBar) rootView.findViewById(ResourceUtils.id("inquiry_bar"));
        inquiryBar.setTextSize(12);
    }

    // The shared ping monitor holds this view only while it is on screen.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SdkContext.getInstance().getPingMonitor().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed before super so that no ping update reaches a view that is
        // leaving the window.
        SdkContext.getInstance().getPingMonitor().removeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Can be called again after the account changes. It re-reads the account, rebinds the inquiry
     * bar, restarts the ping check, and redraws the name, avatar and service entry.
     */
    public void refresh() {

        account = SdkContext.getInstance().getAccount();

        inquiryBar.bind(account.getUid(), account.getToken(), OperateCenter.getInstance().getConfig().getGameKey());

        pingChecker.check(new PingChecker.PingCallback() {
            @Override
            public void onResult(boolean success, NetworkStatus status) {
                // A successful check shows the message dot and a failed one hides it. Either way
                // the progress controller advances, unless the activity is finishing.
                if (!isActivityFinished()) {
                    pageController.advance();
                    if (success) {
                        msgDot.setVisibility(VISIBLE);
                    } else {
                        msgDot.setVisibility(INVISIBLE);
                    }
                }
            }
        });

        String name = account.getNick();
        String realName = account.getRealName();

        // The nickname wins over the real name. When both are empty, the name view keeps whatever
        // text it had.
        if (!NetworkUtils.isEmpty(name)) {
            userName.setText(name);
        } else if (!NetworkUtils.isEmpty(realName)) {
            userName.setText(realName);
        }

        // A corner radius of 360 rounds the avatar. A missing or failed image falls back to the
        // default avatar, and loaded images are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.
                Builder().displayer(new RoundedBitmapDisplayer(360))
                .showImageForEmptyUri(
                        ResourceUtils.drawable("m4399_ope_avatar_default"))
                .showImageOnFail(ResourceUtils.drawable("m4399_ope_avatar_default"))
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(account.getAvatar(), avatarView, options);

        refreshCustomerService();
    }

    /**
     * When both URLs are empty, only the first divider is hidden; the stored URLs and the tiles'
     * visibility are left as they were. Otherwise each tile is shown only if its URL is non-empty.
     * For example, an empty gift URL with a site URL hides the gift tile but shows the site tile
     * and the second divider.
     */
    public void showBanner(BannerInfo banner) {
        if (TextUtils.isEmpty(banner.getGiftUrl()) && TextUtils.isEmpty(banner.getSiteUrl())) {
            lineOne.setVisibility(View.GONE);
        } else {
            siteUrl = banner.getSiteUrl();
            giftUrl = banner.getGiftUrl();
            giftTitle = banner.getGiftTitle();
            lineOne.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(banner.getGiftUrl())) {
                giftView.setVisibility(View.GONE);
            } else {
                giftView.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(banner.getSiteUrl())) {
                siteView.setVisibility(View.GONE);
                lineTwo.setVisibility(View.GONE);
            } else {
                siteView.setVisibility(View.VISIBLE);
                lineTwo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPingUpdated(int net) {
        if (pingValue == null || pingView == null) {
            return;
        }

        if (net <= 0) {
            pingValue.setText(ResourceUtils.string("m4399_ope_ping_no_value"));
            pingView.setBackgroundResource(ResourceUtils.drawable("m4399_ope_ping_gray_bg"));
        } else if (net < SdkContext.getInstance().getConfig().getPingFluentThreshold()) {
            pingValue.setText(String.format(ResourceUtils.string("m4399_ope_ping_fluent"), net));
            pingView.setBackgroundResource(ResourceUtils.drawable("m4399_ope_ping_green_bg"));
        } else if (net < SdkContext.getInstance().getConfig().getPingNormalThreshold()) {
            pingValue.setText(String.format(ResourceUtils.string("m4399_ope_ping_normal"), net));
            pingView.setBackgroundResource(ResourceUtils.drawable("m4399_ope_ping_orange_bg"));
        } else {
            pingValue.setText(String.format(ResourceUtils.string("m4399_ope_ping_unsmooth"), net));
            pingView.setBackgroundResource(ResourceUtils.drawable("m4399_ope_ping_red_bg"));
        }
    }
}
