/*
 * Shows a floating assist ball over the host Activity, along with a drag-to-close area and three
 * prompt bubbles (clock, close/news and delay), and drives them from ball events. create() checks
 * config and login, then createViews inflates everything and attaches the ball. Once the ball
 * reports its size, onAssistViewCreated asks for delay info and starts the ping check. Ball events
 * reach changeState through mainHandler; handleDragDrop moves, snaps or destroys the ball. The
 * bubbles hand off through their onDismiss callbacks: clock leads to delay, and delay or close
 * leads to news. pendingShow, customContent, delayShowing and destroyed are state shared across
 * these callbacks, which all run on the main looper.
 */
package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import app.core.result.OperateResult;
import app.core.result.ResultCallback;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.control.accountcenter.AccountHelper;
import cn.m4399.operate.device.NetworkStatus;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.EventLogger;
import cn.m4399.operate.stats.EventStats;
import cn.m4399.operate.stats.PingChecker;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.widget.ball.event.AssistEvent;
import cn.m4399.operate.ui.widget.ball.event.AssistEventListener;
import cn.m4399.operate.ui.widget.ball.state.AssistState;
import cn.m4399.operate.ui.widget.ball.state.IdleState;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * AssistBall 的管理器
 */
public class AssistBallManager implements PingChecker.PingCallback, AssistEventListener {
    /**
     * Host screen. It is used for inflating views, attaching windows and starting
     * UserCenterActivity, and it can be swapped through setActivity.
     */
    private Activity activity;
    private AssistView mAssistView;
    private CloseAreaView mCloseArea;
    private AssistPopView mClockPop;
    private AssistPopView mClosePop;
    private AssistPopView mDelayPop;
    private PingChecker pingChecker;
    private AssistState mCurrentState;
    private CountdownState countdownState;
    /**
     * Set from the ping result's hasNews. While true, the dot stays on and the next
     * showPopsIfReady shows the news prompt and clears the flag.
     */
    private boolean pendingShow;
    /**
     * Recommended content from the ping result. When non-null, the close pop can switch to it and
     * open its URL; closing that pop clears it.
     */
    private NetworkStatus customContent;
    /**
     * Passed to the event source and to each state. Its whole queue is emptied before every state
     * change, on destroy and when opening messages, so stale ball events are dropped.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept separate from mainHandler so the 5-second auto-hide timers survive the frequent
     * mainHandler clearing; only releasePops empties it.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper());
    // 是否已经被销毁
    private boolean destroyed = false;
    /**
     * One-shot skip flag for hideClosePopTask. Example: a news prompt posts a timer, then Next
     * calls showClosePopWithContent, which sets this to true and posts a second timer. The first
     * timer sees true and only resets the flag; the second one dismisses the pop.
     */
    private boolean closePopShown;

    public AssistBallManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Auto-hide for the close pop, posted 5000 ms after each time it is shown or refilled.
     */
    Runnable hideClosePopTask = new Runnable() {
        @Override
        public void run() {
            if (!closePopShown) {
                mClosePop.dismiss();
            }
            closePopShown = false;
        }
    };


    /**
     * Listener used while the close pop displays customContent. Every path clears customContent so
     * the content is offered only once.
     */
    private AssistPopView.PopClickListener closePopListener = new AssistPopView.PopClickListener() {
        @Override
        public void onNextClick() {
        }

        @Override
        public void onContentClick() {
            EventStats.reportEvent(4);
            // Must run before customContent is cleared, since openDownloadLink does nothing when
            // the content is null.
            openDownloadLink();
            customContent = null;
            mClosePop.dismiss();
        }

        @Override
        public void onCloseClick() {
            customContent = null;
            mClosePop.dismiss();
        }

        @Override
        public void onDismiss() {
            customContent = null;
        }
    };

    /**
     * Listener used while the close pop shows the news prompt. Next swaps the same pop over to
     * customContent instead of closing it.
     */
    private AssistPopView.PopClickListener assistPopListener = new AssistPopView.PopClickListener() {
        @Override
        public void onNextClick() {
            showClosePopWithContent();
        }

        @Override
        public void onContentClick() {
            EventStats.reportEvent(3);
            // pendingShow was cleared when this prompt appeared, so unless a newer ping result
            // arrived, the dot now follows login type and the visited flag.
            updateAssistVisibility();
            if (customContent == null) {
                mClosePop.dismiss();
            } else {
                // With content still waiting, the pop stays open: the ball returns to the idle
                // location and the pop is re-anchored to an idle state.
                mAssistView.clearAnimations();
                mAssistView.setLocation(new IdleState().getLocation());
                mClosePop.updatePosition(new IdleState());
            }

            openUserCenterWithMsg();
        }

        @Override
        public void onCloseClick() {
            mClosePop.dismiss();
        }

        @Override
        public void onDismiss() {
            // Closing this pop lets any content or news that arrived meanwhile take its turn.
            showPopsIfReady();
        }
    };

    /**
     * Shows the close pop only when all three pops exist and are dismissed, so it never overlaps
     * the clock or delay prompt. Pending news wins and clears pendingShow. Otherwise customContent
     * alone is shown with its own listener. Either way the pop auto-hides after 5000 ms.
     */
    private void showPopsIfReady() {
        if (mClockPop == null || mClosePop == null || mDelayPop == null) {
            return;
        }
        if (mClockPop.isDismissed() && mClosePop.isDismissed() && mDelayPop.isDismissed()) {
            if (pendingShow) {
                pendingShow = false;
                mClosePop.show(activity, mAssistView, mCurrentState);
                mClosePop.setViewClickListener(assistPopListener);
                // The prompt text and a highlighted "click to look" fragment are joined in a font
                // tag and rendered by Html.fromHtml.
                String defaultContent = ResourceUtils.getString("m4399_ope_pop_msg_prompt")
                        + "<font color='#ff9515'>" + ResourceUtils.getString("m4399_ope_pop_click_look") + "</font>";
                // The last argument goes to setNext. It is 0 when nothing follows and 1 when
                // customContent waits behind Next, so onNextClick has something to show.
                if (customContent == null) {
                    setClosePopText("", Html.fromHtml(String.format(defaultContent)), 0);
                } else {
                    setClosePopText("", Html.fromHtml(String.format(defaultContent)), 1);
                }
                delayHandler.postDelayed(hideClosePopTask, 5000L);
            } else if (customContent != null) {
                mClosePop.show(activity, mAssistView, mCurrentState);
                mClosePop.setViewClickListener(closePopListener);
                mClosePop.setCustomContent(customContent);
                delayHandler.postDelayed(hideClosePopTask, 5000L);
            }
        }
    }

    /**
     * Clicking the ball opens the user center with CLEAR_TOP, using request code 0 for the result.
     */
    private void openUserCenterForResult() {
        // 打开用户中心
        Intent intent = new Intent(activity, UserCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 0);
        Logger.debug(intent.toString());
    }

    /**
     * Refills the already shown close pop with customContent and rebinds the listener. It does
     * nothing when no content is waiting.
     */
    private void showClosePopWithContent() {
        if (customContent != null) {
            closePopShown = true;
            mClosePop.setCustomContent(customContent);
            mClosePop.setViewClickListener(closePopListener);
            delayHandler.postDelayed(hideClosePopTask, 5000L);
        }
    }

    // 打开推荐内容的链接
    private void openDownloadLink() {
        // Opens the content URL with ACTION_VIEW, leaving the choice of handler to the system.
        if (customContent != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(customContent.getUrl());
            intent.setData(content_url);
            activity.startActivity(intent);
        }
    }

    // 移除旧的 mCloseArea 并重新创建
    private void createCloseArea() {
        // Replaces any attached close area with a freshly inflated, hidden one. If ActivityChecker
        // reports the activity as expired, it returns early and keeps the old view. Removal errors
        // are only printed, so a view that was never attached does not block the rebuild.
        WindowManager windowManager = mCloseArea == null ? null : mCloseArea.getWindowManager();
        if (mCloseArea != null && windowManager != null && activity != null && !(activity.isFinishing())) {
            // 判断Activity是否已经销毁
            if (ActivityChecker.finishIfExpired(activity)) {
                return;
            }
            try {
                windowManager.removeViewImmediate(mCloseArea);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCloseArea = null;
        }
        mCloseArea = (CloseAreaView) LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId("m4399_ope_ball_close_area_view"), null);
        if (activity != null) {
            // The new close area is attached to the current activity's window and then hidden
            // until a drag starts.
            mCloseArea.attach(activity);
        }
        if (mCloseArea != null) {
            mCloseArea.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a fresh IdleState each time and places the ball at its location before clearing
     * animations. Registering the receiver routes the state's events back to changeState on
     * mainHandler. The cast requires IdleState to be a BallStateHandler.
     */
    private void initBallState() {
        mCurrentState = new IdleState();
        // 先初始化位置
        mAssistView.setLocation(mCurrentState.getLocation());
        mAssistView.clearAnimations();
        // 设置 state 事件监听器
        ((BallStateHandler) mCurrentState).setEventReceiver(this, mainHandler);
        mAssistView.setIcon(mCurrentState.getIcon());
    }

    /**
     * 创建View
     */
    private void createViews() {
        // Resets the per-session flags and creates a new ping checker and a countdown state tied
        // to the current user id, so their prompts start over after a rebuild.
        pendingShow = false;
        destroyed = false;
        closePopShown = false;
        pingChecker = new PingChecker();
        countdownState = new CountdownState(SdkContext.getInstance().getUserInfo().getUserId());

        // Only inflated when missing; createCloseArea below replaces it with an attached copy
        // either way.
        if (mCloseArea == null) {
            mCloseArea = (CloseAreaView) LayoutInflater.from(activity)
                    .inflate(ResourceUtils.getLayoutId("m4399_ope_ball_close_area_view"), null);
        }

        mAssistView =
                (AssistView) LayoutInflater.from(activity).inflate(
                        ResourceUtils.getLayoutId("m4399_ope_ball_assist_view"), null);
        // 三个pop
        mClockPop =
                (AssistPopView) LayoutInflater.from(activity).inflate(
                        ResourceUtils.getLayoutId("m4399_ope_ball_pop_view"), null);
        // All three pops come from the same layout and differ only in the listener and text set
        // when they are shown.
        mClosePop =
                (AssistPopView) LayoutInflater.from(activity).inflate(
                        ResourceUtils.getLayoutId("m4399_ope_ball_pop_view"), null);
        mDelayPop =
                (AssistPopView) LayoutInflater.from(activity).inflate(
                        ResourceUtils.getLayoutId("m4399_ope_ball_pop_view"), null);

        AssistEventSource eventSource = new AssistEventSource();
        // The event source forwards ball gestures to changeState through mainHandler.
        eventSource.setListener(this, mainHandler);

        if (activity != null && !activity.isFinishing()) {
            try {
                createCloseArea();
                // 初始化 AssistView
                mAssistView.attachToWindow(activity, eventSource, mCloseArea.getPosition(),
                        new AssistView.SizeCallback() {
                            @Override
                            public void onSizeReady() {
                                onAssistViewCreated();
                            }
                        });

                // 初始化小球位置
                initBallState();

                //  update AssistView 的提示状态
                updateAssistVisibility();
            } catch (Exception e) {
                // A failure is reported as event "operate.popwindow.create" with the activity's
                // simple name and the exception text. Views created so far are kept, so a later
                // create() takes the showAssist path.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("params", activity.getClass().getSimpleName());
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("stacktrack", e.toString());
                    jsonObject.put("response", requestParams.toString());
                    EventLogger.log("operate.popwindow.create", jsonObject);
                } catch (JSONException jsException) {
                    jsException.printStackTrace();
                }
                Logger.warn("WARNING: create AssistFSM error for: %s", e.getMessage());
            }
        } else {
            Logger.warn("activity is null or finished,can not create for activity invalid");
        }
    }

    /**
     * 用户信息有效，且登录方式为 2 时需已确认登录
     */
    private boolean isUserReady() {
        // Login type 2 also needs a confirmed login. Example: a valid user with type 2 who has not
        // confirmed gets false.
        boolean noFastLogin = (SdkContext.getInstance().getUserInfo().getLoginType() == 2)
                && (!SdkContext.getInstance().isLoginConfirmed());
        return SdkContext.getInstance().getUserInfo().isValid() && !noFastLogin;
    }

    /**
     * The dot shows for pending news, or for a nonzero login type whose user center has not been
     * visited yet; clickAssist sets that visited flag.
     */
    private void updateAssistVisibility() {
        if (pendingShow) {
            mAssistView.showDot();
        } else if (SdkContext.getInstance().getUserInfo().getLoginType() != 0
                && !SdkContext.getInstance().getUserInfo().isCenterVisited()) {
            mAssistView.showDot();
        } else {
            mAssistView.hideDot();
        }
    }

    /**
     * Re-anchors the close pop to the current state.
     */
    private void showClosePopAfterDrop() {
        mClosePop.updatePosition(mCurrentState);
    }

    /**
     * assistView创建成功的回调
     */
    private void onAssistViewCreated() {
        // The close prompt appears once per countdown state and is marked shown before it is
        // displayed.
        if (countdownState.needsClosePrompt()) {
            countdownState.markClosePromptShown();
            showClockPop(ResourceUtils.getString("m4399_ope_pop_close_prompt"),
                    ResourceUtils.getString("m4399_ope_pop_close_prompt_content"));
        }

        // 请求延时悬浮窗
        SdkContext.getInstance().getDelayManager().request(new ResultCallback() {
            @Override
            public void onResult(OperateResult result) {
                // The ping callback is registered only after the delay request answers, so
                // onResult cannot arrive before the delay result.
                pingChecker.setCallback(AssistBallManager.this);
                // The new delay result resets delayShowing so the guard in showDelayPop can pass
                // again.
                if (result.isSuccess()) {
                    delayShowing = false;
                    showDelayPop();
                }
            }
        });


        pingChecker.check(new ResultCallback() {
            @Override
            public void onResult(OperateResult result) {
                // mAssistView may already be gone if the ball was destroyed before the check
                // answered.
                if (result.isSuccess() && mAssistView != null) {
                    mAssistView.showDot();
                }
            }
        });


    }

    /**
     * 显示操作区域
     */
    private void showCloseArea() {
        // Shows the area only when it is GONE, so repeated drag events do not reset an already
        // visible area.
        if (mCloseArea != null && mCloseArea.getVisibility() == View.GONE) {
            mCloseArea.setVisibility(View.VISIBLE);
        }
    }

    /* 延时悬浮窗是否已经显示 */
    private boolean delayShowing = false;

    /**
     * 显示延时悬浮窗
     */
    private void showDelayPop() {
        // The delay pop needs every view, all pops dismissed, an available delay and delayShowing
        // false. Because hiding never resets delayShowing, it shows at most once per successful
        // delay result.
        if (mAssistView == null || mClockPop == null || mClosePop == null || mDelayPop == null) {
            return;
        }
        if (!(mClockPop.isDismissed() && mClosePop.isDismissed() && mDelayPop
                .isDismissed() && SdkContext.getInstance().getDelayManager().isDelayAvailable() && !delayShowing)) {
            return;
        }
        int delaySecond = getDelaySeconds();
        delayShowing = true;
        mDelayPop.show(activity, mAssistView);
        mDelayPop.setViewClickListener(delayPopListener);
        delayHandler.postDelayed(hideDelayPopTask, 5000L);

        // A zero or negative delay switches to the "right now" wording without a minutes argument.
        if (delaySecond <= 0) {
            String content = ResourceUtils.getString("m4399_ope_pop_delay_prompt_righnow")
                    + "<font color='#ff9515'>" + ResourceUtils.getString("m4399_ope_pop_click_look") + "</font>";
            mDelayPop.setContent(Html.fromHtml(content));
            return;
        }

        String delayPromptContent = ResourceUtils.getString("m4399_ope_pop_delay_prompt")
                + "<font color='#ff9515'>" + ResourceUtils.getString("m4399_ope_pop_click_look") + "</font>";
        // Converts seconds to whole minutes with a floor of 1. Example: 150 s gives 2, and 45 s
        // gives 0, which becomes 1.
        mDelayPop.setContent(Html.fromHtml(String.format(delayPromptContent, delaySecond / 60 != 0 ? delaySecond / 60 : 1)));
    }

    /**
     * Used during drag, so no pop hangs off a moving ball.
     */
    private void hideAllPops() {
        mClockPop.dismiss();
        mClosePop.dismiss();
        mDelayPop.dismiss();
    }

    /**
     * Cancels the auto-hide timers before nulling the pops, so no pending task runs against a
     * released view.
     */
    private void releasePops() {
        pendingShow = false;
        customContent = null;
        delayHandler.removeCallbacksAndMessages(null);
        if (mClockPop != null) {
            mClockPop.dismiss();
            mClockPop = null;
        }
        if (mClosePop != null) {
            mClosePop.dismiss();
            mClosePop = null;
        }
        if (mDelayPop != null) {
            mDelayPop.dismiss();
            mDelayPop = null;
        }
    }

    /**
     * Auto-hide for the delay pop; it leaves delayShowing untouched.
     */
    Runnable hideDelayPopTask = new Runnable() {
        @Override
        public void run() {
            mDelayPop.dismiss();
        }
    };

    private int getDelaySeconds() {
        return SdkContext.getInstance().getDelayManager().getDelaySeconds();
    }


    /**
     * Auto-hide for the clock pop, posted by showClockPop.
     */
    Runnable hideClockPopTask = new Runnable() {
        @Override
        public void run() {
            mClockPop.dismiss();
        }
    };

    /**
     * Tapping the delay prompt opens the user center with FRG_TYPE 1. Any dismissal then gives
     * waiting news or content a turn through showPopsIfReady.
     */
    private AssistPopView.PopClickListener delayPopListener = new AssistPopView.PopClickListener() {
        @Override
        public void onNextClick() {

        }

        @Override
        public void onContentClick() {
            // 跳转个人中心
            Intent intent = new Intent(activity, UserCenterActivity.class);
            intent.putExtra("FRG_TYPE", 1);
            activity.startActivity(intent);
            mDelayPop.dismiss();
        }

        @Override
        public void onCloseClick() {
            mDelayPop.dismiss();
        }

        @Override
        public void onDismiss() {
            showPopsIfReady();
        }
    };

    /**
     * The clock pop only supports closing. Its dismissal chains to showDelayPop, so a delay prompt
     * that was blocked by the clock pop appears next.
     */
    private AssistPopView.PopClickListener clockPopListener = new AssistPopView.PopClickListener() {
        @Override
        public void onNextClick() {

        }

        @Override
        public void onContentClick() {

        }

        @Override
        public void onCloseClick() {
            mClockPop.dismiss();
        }

        @Override
        public void onDismiss() {
            showDelayPop();
        }
    };


    private void openUserCenterWithMsg() {
        // Pending ball events are dropped before leaving for the message page.
        mainHandler.removeCallbacksAndMessages(null);
        // 先拿到消息url
        AccountHelper.requestLink(activity,
                ApiUrls.MESSAGE_LINK,
                ApiUrls.MESSAGE_LINK_KEY,
                new AccountHelper.LinkCallback() {
                    @Override
                    public void onLinkResolved(String url, String backupUrl) {
                        // 打开用户中心
                        Intent intent = new Intent(activity, UserCenterActivity.class);
                        // Only the resolved url is passed on, and FRG_TYPE 2 selects the message
                        // view.
                        intent.putExtra("MSG_URL", url);
                        intent.putExtra("FRG_TYPE", 2);
                        activity.startActivity(intent);
                    }
                });
    }

    /**
     * 用于创建浮窗(悬浮球，悬浮窗等)
     * <p/>
     */
    public void create() {
        // A finishing activity is ignored. Existing views are reattached to a new close area and
        // made visible again. Otherwise the config, login and user checks must all pass before the
        // views are built.
        if (activity != null && !activity.isFinishing()) {
            if (mAssistView != null) {
                createCloseArea();
                showAssist();
            } else if (!isContextAndConfigPermit(activity)) {
                Logger.warn("isContextAndConfigPermit is false,can't create");
            } else if (!isUserReady()) {// 无有效的用户登录信息，不执行 create 方法
                Logger.info("isUserReady is false,can't create");
            } else {
                createViews();
            }
        }
    }

    /**
     * 销毁所有的浮窗
     * <p>
     */
    public void destroy() {
        // Stops the ping and detaches the ball. The close area is removed only while the activity
        // is alive. Handlers and pops are released last, and any exception is logged. It leaves
        // destroyed unset; handleDragDrop sets it.
        try {
            if (mAssistView != null && mAssistView.getWindowManager() != null) {
                mAssistView.stopPing();
                mAssistView.getWindowManager().removeViewImmediate(mAssistView);
                mAssistView = null;
            }
            if (mCloseArea != null && mCloseArea.getWindowManager() != null
                    && (activity != null && !activity.isFinishing())) {
                mCloseArea.getWindowManager().removeViewImmediate(mCloseArea);
                mCloseArea = null;
            }
            mainHandler.removeCallbacksAndMessages(null);
            releasePops();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("destroy mAssistView and mCloseArea and popView fail");
        }
        Logger.info("destroy mAssistView and mCloseArea and popView");
    }

    public AssistState getBallState() {
        return mCurrentState;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * null after destroy, because the ball view reference is cleared.
     */
    public AssistPosition getAssistPosition() {
        return mAssistView == null ? null : mAssistView.getPosition();
    }

    public CountdownState getCountdownState() {
        return countdownState;
    }

    /**
     * Hides views without dismissing them, so showAssist can restore exactly the pops that were
     * open.
     */
    public void hideAssist() {
        if (mAssistView != null) mAssistView.setVisibility(View.GONE);
        if (mClockPop != null && !mClockPop.isDismissed()) mClockPop.setVisibility(View.GONE);
        if (mClosePop != null && !mClosePop.isDismissed()) mClosePop.setVisibility(View.GONE);
        if (mDelayPop != null && !mDelayPop.isDismissed()) mDelayPop.setVisibility(View.GONE);
    }

    /**
     * Reports event 5, opens the user center, drops the clock prompt and dot, and for logged-in
     * types marks the center visited so updateAssistVisibility keeps the dot off.
     */
    public void clickAssist() {
        EventStats.reportEvent(5);
        mAssistView.clearAnimations();
        openUserCenterForResult();
        mClockPop.dismiss();
        mAssistView.hideDot();
        if (SdkContext.getInstance().getUserInfo().getLoginType() != 0) {
            SdkContext.getInstance().getUserInfo().setCenterVisited(true);
        }
    }

    /**
     * Only pops that are not dismissed become visible again.
     */
    public void showAssist() {
        if (mAssistView != null) mAssistView.setVisibility(View.VISIBLE);

        if (!mClockPop.isDismissed()) mClockPop.setVisibility(View.VISIBLE);

        if (!mClosePop.isDismissed()) mClosePop.setVisibility(View.VISIBLE);

        if (!mDelayPop.isDismissed()) mDelayPop.setVisibility(View.VISIBLE);
    }

    private void dispatchClick(AssistEvent event) {
        // Clicks act only in the idle state; the check uses the state before the transition.
        if (mCurrentState instanceof IdleState && event == AssistEvent.Click) {
            clickAssist();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 是否允许显示浮窗
     */
    private boolean isContextAndConfigPermit(Activity activity) {
        // Requires both configs, the ball switch, a login and a live activity. Any missing config
        // gives false.
        if (SdkContext.getInstance().getConfig() == null || OperateCenter.getInstance().getConfig() == null) {
            return false;
        }
        boolean isPermit = SdkContext.getInstance().getConfig().isBallEnabled();
        boolean isActivityGood = activity != null && activity instanceof Activity && !activity.isFinishing();
        return isPermit && OperateCenter.getInstance().isLogin() && isActivityGood;
    }

    /**
     * 状态更新
     */
    @Override
    public boolean changeState(AssistEvent event) {
        // 根据事件得到新状态和新状态对应的悬浮球位置
        AssistState next = mCurrentState.nextState(event);

        // Order matters here: the next state is computed, the click is dispatched against the old
        // state, queued events are dropped, and only then does a destroyed view abort the change.
        Logger.info("mCurrentState=" + mCurrentState.getClass() + ",newState=" + next.getClass());
        dispatchClick(event);

        // 每一次状态转换之前，先把所有没发的都清理掉
        mainHandler.removeCallbacksAndMessages(null);
        // After a drop into the close area, destroy nulls the views, so later events return false
        // here.
        if (mAssistView == null || mCloseArea == null) {
            Logger.info("accept mAssistView has been destroy");
            return false;
        }

        // 改变状态监听器，以便接收事件
        if (next instanceof BallStateHandler) {
            ((BallStateHandler) next).setEventReceiver(this, mainHandler);
        }

        // An event that yields an equal state counts as rejected and skips all drag handling.
        boolean changed = !next.equals(mCurrentState);
        // 处理拖拽事件
        if (changed) {
            handleDragDrop(event);
        }
        // destroyed blocks the animation after a close-area drop, but mCurrentState below still
        // advances.
        if (!destroyed && changed) {
            // 将悬浮球移动到指定位置
            mCurrentState.transition(mAssistView, next, new AssistState.DoneCallback() {
                @Override
                public void onDone() {
                    // 显示时钟提醒pop
                    if (!mClockPop.isDismissed()) {
                        mClockPop.updatePosition(next);
                    }
                    // 显示结束提醒pop
                    if (!mClosePop.isDismissed()) {
                        mClosePop.updatePosition(next);
                    }
                    // 显示延时提醒pop
                    if (!mDelayPop.isDismissed()) {
                        mDelayPop.updatePosition(next);
                    }
                }
            });

            mCurrentState = next;
        }

        if (changed) {
            mCurrentState = next;
        } else {
            // Rejected events are printed to stdout only.
            System.out.println("--------- State machine reject event ---------- \n");
        }

        return changed;
    }

    /**
     * Shows without checking the other pops, then auto-hides after 5000 ms. It requires the ball
     * to exist.
     */
    private void showClockPop(String title, String content) {
        if (mAssistView != null) {
            mClockPop.show(activity, mAssistView);
            mClockPop.setViewClickListener(clockPopListener);
            delayHandler.postDelayed(hideClockPopTask, 5000L);

            setClockPopText(title, content);
        }
    }

    private void handleDragDrop(AssistEvent event) {
        // Position is read before updatePosition moves the ball, so hit tests use the rectangle
        // from before the move.
        AssistPosition currentPosition = mAssistView.getPosition();

        if (event == AssistEvent.Touch) {
            // Each touch starts from a freshly attached close area.
            createCloseArea();
        }

        if (event == AssistEvent.Drag) { // 拖动过程
            EventStats.reportEvent(1);

            hideAllPops();
            showCloseArea();

            // The close area highlights while the finger is inside the touch rectangle and
            // unhighlights when it leaves.
            if (currentPosition.getTouchRect().contains(event.getX(), event.getY())) {
                mCloseArea.highlight();
            } else {
                mCloseArea.unhighlight();
            }
            mAssistView.updatePosition(event.getX(), event.getY());
        } else if (event == AssistEvent.Drop) { // 拖动结束
            createCloseArea();
            // Dropping inside the rectangle removes the ball, stops later transitions and shows a
            // warning.
            if (currentPosition.getTouchRect().contains(event.getX(), event.getY())) {// 拖入关闭区域,销毁悬浮球
                EventStats.reportEvent(2);
                destroy();
                // 不展示 pop view.
                destroyed = true;
                DialogUtils.showMessage(activity, ResourceUtils.getString("m4399_ope_pop_close_warning"));
            } else {
                // 放入边缘，使得有半球藏起来
                mAssistView.snapToEdge(event.getX(), event.getY());
                // The clock prompt appears on whichever comes first, the first drop or the first
                // reset, because each checks the other's flag. Example: after a reset shows it,
                // the first drop only marks itself done and shows nothing.
                if (!countdownState.isDropDone()) {
                    countdownState.markDropDone();
                    if (!countdownState.isResetDone()) {
                        showClockPop(ResourceUtils.getString("m4399_ope_pop_clock_prompt"),
                                ResourceUtils.getString("m4399_ope_pop_clock_prompt_content"));
                    }
                } else {
                    // Later drops give waiting news or content a chance to show.
                    showPopsIfReady();
                }
            }
        }
    }

    /**
     * 重置悬浮球状态并刷新结束提醒pop
     */
    public void refresh() {
        // Returns the ball to idle, swaps in any waiting content and re-anchors the close pop.
        if (mAssistView != null) {
            initBallState();
            showClosePopWithContent();
            showClosePopAfterDrop();
        }

    }

    @Override
    public void onResult(boolean hasNews, NetworkStatus content) {
        // Ping callback. It is ignored when showing is not permitted or the ball is gone.
        // Otherwise it stores the news flag and content, then tries to show them.
        if (isContextAndConfigPermit(activity)) {
            if (mAssistView != null) {
                if (hasNews) {
                    mAssistView.showDot();
                }
                pendingShow = hasNews;
                customContent = content;
                showPopsIfReady();
            }
        }
    }

    /**
     * The clock pop always gets 0 as its next count.
     */
    private void setClockPopText(String title, String content) {
        mClockPop.setTitle(title);
        mClockPop.setContent(content);
        mClockPop.setNext(0);
    }

    /**
     * currentMsgCount is handed to setNext, and it is either 0 or 1 in showPopsIfReady.
     */
    private void setClosePopText(String title, Spanned content, int currentMsgCount) {
        mClosePop.setTitle(title);
        mClosePop.setContent(content);
        mClosePop.setNext(currentMsgCount);
    }

    public CountdownState updateCountdownState(String uid) {
        // Rebinds the same countdown object to the given uid and returns it.
        countdownState.update(uid);
        return countdownState;
    }

    /**
     * 重置悬浮球状态
     */
    public void resetBall() {
        if (mAssistView != null) {
            // A reset returns the ball to idle and may show the clock prompt under the same
            // first-of-drop-or-reset rule.
            initBallState();
            if (!countdownState.isResetDone()) {
                countdownState.markResetDone();
                if (!countdownState.isDropDone()) {
                    showClockPop(ResourceUtils.getString("m4399_ope_pop_clock_prompt"),
                            ResourceUtils.getString("m4399_ope_pop_clock_prompt_content"));
                }
            }
            updateAssistVisibility();
        }
    }

    public void setPingReceiver(AssistView.PingListener pingListener) {
        // Ignored until the ball view exists.
        if (mAssistView != null) {
            mAssistView.setPingReceiver(pingListener);
        }
    }
}
