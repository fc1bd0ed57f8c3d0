/*
 * A RelativeLayout added as its own sub-panel window over the activity, holding the floating ball:
 * a logo, a ping layout with rotatable text, an optional lock icon and a dot. attachToWindow must
 * run first. It binds the child views, stores the TouchHandler and AssistPosition, and adds the
 * window at the stored spot. When ping is enabled, it also starts a background thread that posts
 * ping values to a main-looper handler. The first measure that gives the logo a width snaps the
 * ball to an edge and fires SizeCallback. Touches go to the TouchHandler, which moves the ball
 * through updatePosition and snapToEdge. These clamp the ball's centre onto the screen, update the
 * window, and share position and docking edge with AssistPosition.
 */
package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.widget.RotateTextView;
import cn.m4399.operate.ui.widget.ball.state.LockState;
import cn.m4399.operate.ui.widget.ball.state.TouchableState;
import cn.m4399.operate.util.Ping;
import cn.m4399.recharge.utils.common.DeviceUtils;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * 游戏助手悬浮球，以窗口形式添加，显示 ping 值，并可移动、停靠到屏幕边缘。
 */
public class AssistView extends RelativeLayout {
    private WindowManager windowManager;
    private TouchHandler touchHandler;
    private SizeCallback sizeCallback;
    private AssistPosition position;

    private ImageView logoView;
    private RelativeLayout pingLayout; //ping值布局
    private ImageView lockView; //ping锁logo
    private ImageView dotView;
    private RotateTextView pingText;//ping值
    private PingListener pingListener;

    /**
     * Ball size in pixels, taken from the logo's measured width; 0 means the logo has not been
     * measured yet.
     */
    private int size;
    /**
     * Set by snapToEdge so that the next updatePosition saves the spot; plain drags leave it
     * false.
     */
    private boolean needSavePosition = false;

    /**
     * Name of the icon setIcon last applied, empty until the first call.
     */
    private String iconName = "";

    /**
     * Last animation passed to playAnimation, replayed by updatePing when the logo and ping layout
     * swap.
     */
    private Animation animation;

    /**
     * 实际ping值
     */
    private int PingValue = -1;
    /**
     * 开始请求ping时间，当ping值小于等于0时记录时间，大于0时置0
     */
    private long PingTime = 0;
    /**
     * 上一次测试ping值，初始值为-1
     */
    private int PrePingValue = -1;
    /**
     * Runs on the main thread, so ping values from the background thread reach the views here.
     * Message 1001 carries the value in arg1.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                PingValue = msg.arg1;
                updatePing();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Static and shared by all instances: the ping thread of the ball attached last. stopPing on
     * any AssistView sets it to null, and a thread whose runnable it no longer holds ends its loop.
     */
    private static volatile Runnable pingRunnable;

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            touchHandler.onLongClick();

            return true;
        }
    };

    public AssistView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public AssistPosition getPosition() {
        return position;
    }

    public void setPosition(AssistPosition position) {
        this.position = position;
    }

    public int getSize() {
        return size;
    }

    /**
     * 按状态把浮球的一部分藏到停靠的边缘之外，hidden 为藏起的比例
     */
    public void setLocation(float hidden) {
        // For example, hidden 0.5 with a 120 px ball docked left gives translationX -60.
        // Translation moves only the drawing, not the window x and y kept in AssistPosition.
        float offset = hidden * size;
        OperateCenterConfig.PopWinPosition edge = position.getDirection();
        setTranslationX(edge == OperateCenterConfig.PopWinPosition.POS_LEFT ? -offset
                : edge == OperateCenterConfig.PopWinPosition.POS_RIGHT ? offset : 0);
        setTranslationY(edge == OperateCenterConfig.PopWinPosition.POS_TOP ? -offset
                : edge == OperateCenterConfig.PopWinPosition.POS_BOTTOM ? offset : 0);
    }

    public void setPingReceiver(PingListener r) {
        this.pingListener = r;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Touch handling is fully delegated. touchHandler is set in attachToWindow before the
        // window is added, so it is in place for the first event.
        return touchHandler.onInterceptTouchEvent(event);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // size stays 0 until the logo has a positive measured width, so onSizeReady fires once,
        // on the first measure that gives it one.
        if (size == 0) {
            // 以 logoView 的宽度作为浮球尺寸，尺寸有效后才回调
            size = logoView.getMeasuredWidth();
            if (0 < size) {
                // The stored spot is a window's top-left corner, or an edge point for a position
                // never saved: docking its ball-sized box keeps the ball whole on screen.
                snapToEdge(position.getPosX() + (size >> 1), position.getPosY() + (size >> 1));
                sizeCallback.onSizeReady();
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.onTouchEvent(event);
    }

    /**
     * 附着到用户界面
     *
     * @param activity       用户 Activity 实例
     * @param handler        用请求、分发事件
     * @param pos            显示的位置
     * @param sizeListener   浮球尺寸确定后回调
     */
    public void attachToWindow(
            Activity activity,
            TouchHandler handler,
            AssistPosition pos,
            AssistView.SizeCallback sizeListener) {
        // Handler and position are set before addView below, because the touch and measure
        // callbacks read them.
        touchHandler = handler;
        position = pos;

        // The children come from the layout already inflated into this view, and these ids must
        // exist in it.
        logoView = (ImageView) findViewById(ResourceUtils.getId("pop_window_logo"));
        dotView = (ImageView) findViewById(ResourceUtils.getId("pop_dot"));
        pingText = (RotateTextView) findViewById(ResourceUtils.getId("ping_num_tv"));
        pingLayout = (RelativeLayout) findViewById(ResourceUtils.getId("ping_re"));

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        // 获取作为 Window 的 LayoutParams
        WindowManager.LayoutParams params = position.createLayoutParams(
                activity.getWindow().getDecorView().getWindowToken());
        // The window starts at the stored top-left corner, and onMeasure then snaps it to an edge.
        params.x = position.getPosX();
        params.y = position.getPosY();
        windowManager.addView(this, params);

        sizeCallback = sizeListener;

        logoView.setOnLongClickListener(longClickListener);
        pingLayout.setOnLongClickListener(longClickListener);
        // The thread starts only when ping is enabled in the SdkContext config. Otherwise
        // PingValue stays -1 and isPingShown stays false.
        if (SdkContext.getInstance().getConfig().isPingEnabled()) {
            pingRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each round does one ping, sleeps 1s, then posts 1001 with the value. The loop
                    // ends when stopPing or a newer ball replaces pingRunnable, and a round already
                    // under way still posts its message first.
                    while (pingRunnable == this) {
                        // Ping.ping runs on this background thread, and its value reaches the
                        // views only through the handler message.
                        int value = Ping.ping(AssistView.this.getContext(), SdkContext.getInstance().getConfig().getPingAddress());
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mHandler.obtainMessage(1001, value, 0).sendToTarget();
                    }

                }
            };
            new Thread(pingRunnable).start();
        }

    }

    private void refreshPingColor() {
        // Both limits come from config and are exclusive upper bounds. With limits 100 and 200, 50
        // ms shows green, 150 shows orange, and 200 or more shows red.
        if (PingValue < SdkContext.getInstance().getConfig().getPingGoodLimit()) {
            pingText.setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_ping_green"));
        } else if (PingValue < SdkContext.getInstance().getConfig().getPingNormalLimit()) {
            pingText.setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_ping_orange"));
        } else {
            pingText.setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_ping_red"));
        }
    }

    private void updatePing() {
        // A non-positive value counts as a failed round, and PingTime records when the current run
        // of failed rounds began.
        if (PingValue <= 0) {
            if (PingTime == 0) {
                PingTime = System.currentTimeMillis();
            }
            long now = System.currentTimeMillis();
            // No positive value has arrived yet, so the logo stays shown.
            if (PrePingValue == -1) {
                // 初始默认值
                pingLayout.clearAnimation();
                pingLayout.setVisibility(GONE);
                logoView.setVisibility(VISIBLE);
            } else if ((now - PingTime) / 1000 >= 3 && pingLayout.getVisibility() == VISIBLE) {
                Logger.info("AssistView 超过3s，mPrePingValue=" + PrePingValue + "===mPingRe.getVisibility()=" + pingLayout.getVisibility());
                pingLayout.clearAnimation();
                pingLayout.setVisibility(GONE);
                playAnimation(animation);
                logoView.setVisibility(VISIBLE);
            } else if ((now - PingTime) / 1000 < 3) {
                PingValue = PrePingValue;
                return;
            }

        } else {
            // A positive value resets the failure timer. If the logo is showing, the view swaps to
            // the ping layout before colouring it.
            PrePingValue = PingValue;
            PingTime = 0;
            logoView.clearAnimation();
            if (logoView.getVisibility() == VISIBLE) {
                playAnimation(animation);
                logoView.setVisibility(GONE);
                pingLayout.setVisibility(VISIBLE);
            }
            refreshPingColor();
            if (SdkContext.getInstance().getUiManager().getPingObserver() != null) {
                SdkContext.getInstance().getUiManager().getPingObserver().onPingUpdated(PingValue);
            }
        }
        // Reached for every positive value and for failures outside the 3 s window.
        if (pingListener != null) {
            pingListener.onPingChanged(PingValue);
        }
    }

    public void stopPing() {
        // removeCallbacksAndMessages(null) drops everything queued on this handler, including any
        // pending 1001 updates.
        mHandler.removeCallbacks(pingRunnable);
        mHandler.removeMessages(1001);
        mHandler.removeCallbacksAndMessages(null);
        pingRunnable = null;
    }

    public void showPingText() {
        if (isPingShown()) {
            if (lockView != null) {
                pingLayout.removeView(lockView);
                lockView = null;
            }
            pingText.setText(PingValue + "");
            // The text is rotated to read along the edge: 90 degrees docked left, 270 docked
            // right, and unrotated at top and bottom, with padding that depends on the edge.
            if (position.getDirection() == OperateCenterConfig.PopWinPosition.POS_LEFT) {
                pingText.setDegrees(90);
                pingText.setPadding(0, 0, 0, ResourceUtils.dip2px(18));
            } else if (position.getDirection() == OperateCenterConfig.PopWinPosition.POS_RIGHT) {
                pingText.setDegrees(270);
                pingText.setPadding(0, 0, 0, ResourceUtils.dip2px(18));
            } else if (position.getDirection() == OperateCenterConfig.PopWinPosition.POS_TOP) {
                pingText.setPadding(0, ResourceUtils.dip2px(12), 0, 0);
            } else if (position.getDirection() == OperateCenterConfig.PopWinPosition.POS_BOTTOM) {
                pingText.setPadding(0, 0, 0, ResourceUtils.dip2px(18));
            }

            // An alpha of 180 out of 255 leaves the background partly see-through, whereas
            // showMsText uses 255.
            if (pingText.getBackground() != null)
                pingText.getBackground().setAlpha(180);
        }
    }

    public void showMsText() {
        if (isPingShown()) {
            if (lockView != null) {
                pingLayout.removeView(lockView);
                lockView = null;
            }
            pingText.setDegrees(0);
            pingText.setPadding(0, 0, 0, 0);
            // Shown unrotated on two lines, the value and then "ms".
            pingText.setText(PingValue + "\n" + "ms");

            if (pingText.getBackground() != null)
                pingText.getBackground().setAlpha(255);
        }
    }

    public void showLockIcon() {
        if (isPingShown()) {
            pingText.setText("");
            // New 8 dp params are made on each call, so rules and margins set for an earlier edge
            // don't carry over.
            LayoutParams params = new LayoutParams(ResourceUtils.dip2px(8), ResourceUtils.dip2px(8));

            // A single lock view is reused, and showPingText and showMsText remove it.
            if (lockView == null) {
                lockView = new ImageView(getContext());
                lockView.setLayoutParams(params);
                lockView.setImageResource(ResourceUtils.getDrawableId("m4399_ope_ping_lock"));
                pingLayout.addView(lockView);
            }

            // The lock sits 33 dp from the top (docked top) or from the left (docked left). Docked
            // right it sits 20 dp from the left, and docked bottom 20 dp from the top. In every
            // case it is centred along the other axis.
            if (position.getDirection() == OperateCenterConfig.PopWinPosition.POS_TOP) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                params.setMargins(0, ResourceUtils.dip2px(33), 0, 0);
            } else if (position.getDirection() == OperateCenterConfig.PopWinPosition.POS_LEFT) {
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                params.setMargins(ResourceUtils.dip2px(33), 0, 0, 0);
            } else if (position.getDirection() == OperateCenterConfig.PopWinPosition.POS_RIGHT) {
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                params.setMargins(ResourceUtils.dip2px(20), 0, 0, 0);
            } else {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                params.setMargins(0, ResourceUtils.dip2px(20), 0, 0);
            }

            lockView.setLayoutParams(params);

            if (pingText.getBackground() != null)
                pingText.getBackground().setAlpha(180);
        }
    }


    public void showPingWithLock() {
        if (isPingShown()) {
            // The lock is centred horizontally 20 dp from the top, with the text unrotated and
            // padded 8 dp at the top, whatever the edge.
            LayoutParams params = new LayoutParams(ResourceUtils.dip2px(8), ResourceUtils.dip2px(8));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.setMargins(0, ResourceUtils.dip2px(20), 0, 0);
            if (lockView != null) {
                lockView.setLayoutParams(params);
            } else {
                lockView = new ImageView(getContext());
                lockView.setLayoutParams(params);
                lockView.setImageResource(ResourceUtils.getDrawableId("m4399_ope_ping_lock"));
                pingLayout.addView(lockView);
            }
            pingText.setText(PingValue + "");
            pingText.setDegrees(0);
            pingText.setPadding(0, ResourceUtils.dip2px(8), 0, 0);

            if (pingText.getBackground() != null)
                pingText.getBackground().setAlpha(180);
        }
    }

    public void showDot() {
        // Clears any running animation on the dot before it is made visible.
        if (dotView.getVisibility() != VISIBLE) {
            dotView.clearAnimation();
            dotView.setVisibility(VISIBLE);
        }
    }

    public void hideDot() {
        if (dotView.getVisibility() != GONE) {
            dotView.clearAnimation();
            dotView.setVisibility(GONE);
        }
    }

    public boolean isPingShown() {
        // PingValue starts at -1 and stays there until a value arrives, so any value of 0 or more
        // counts as shown.
        return SdkContext.getInstance().getConfig().isPingEnabled() && PingValue > -1;
    }

    /**
     * 更新浮球在窗口中的位置
     */
    public void updatePosition(int currX, int currY) {
        // currX and currY are the ball's centre, and writeBack records whether any window
        // parameter changed.
        boolean writeBack = false;
        int screenWidth = position.getScreenWidth();
        int screenHeight = position.getScreenHeight();
        Logger.debug("updatePos：screenWidth=" + screenWidth + ",screeHeight=" + screenHeight);

        // move the y
        int offset = size >> 1;
        // Clamps the centre so the whole ball stays on screen. For example, size 120 on a
        // 1080-wide screen keeps currX within 60..1020, giving window x 0..960.
        if (currY > screenHeight - offset) {
            currY = screenHeight - offset;
        } else if (currY < offset) {
            currY = offset;
        }

        Logger.debug("updatePos：currX=" + currX + ",currY=" + currY);

        // move the x
        if (currX > screenWidth - offset) {
            currX = screenWidth - offset;
        } else if (currX < offset) {
            currX = offset;
        }
        // 窗口左上角的位置为：中心坐标 - size/2
        int x = currX - offset;
        int y = currY - offset;
        // Only x is floored at 0. y is already 0 or more after the clamp whenever the screen is
        // taller than the ball.
        x = Math.max(0, x);
        // 部分特殊设备横屏时，限制 x 的最大值
        if ((OperateCenter.getInstance().getConfig().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                OperateCenter.getInstance().getConfig().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) &&
                DeviceUtils.isSpecialDevice(getContext())) {
            // On the listed landscape devices, x is also capped at the screen width minus the
            // navigation bar height.
            x = Math.max(0, Math.min(x, screenWidth - DeviceUtils.getNavigationBarHeight(getContext())));
            Logger.debug("special device updatePos：x=" + x + ",y=" + y);
        }

        // The cast needs this view to have been added by attachToWindow.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        if (params.x != x) {
            params.x = x;
            writeBack = true;
        }
        if (params.y != y) {
            params.y = y;
            writeBack = true;
        }
        // Keeps windowAnimations at -1 and the flags from applyFlags. updateViewLayout runs only
        // when x, y, animations or flags differed.
        if (-1 != params.windowAnimations) {
            params.windowAnimations = -1;
            writeBack = true;
        }
        int flags = position.applyFlags(params.flags);
        if (flags != params.flags) {
            params.flags = flags;
            writeBack = true;
        }

        if (writeBack) {
            windowManager.updateViewLayout(this, params);
        }

        // The stored spot is updated even when the window was not.
        position.setPosX(x);
        position.setPosY(y);

        // Only a move that came from snapToEdge is saved, and then the flag is cleared.
        if (needSavePosition) {
            position.savePosition();
            needSavePosition = false;
        }
    }

    /**
     * 设置状态对应的图标
     */
    public void setIcon(String icResName) {
        Logger.debug("icResName=" + icResName);
        // When switching from the lock icon to the touchable icon, the lock icon stays. The state
        // objects are created only to read their icon names.
        if (iconName.equals(new LockState().getIconName()) &&
                icResName.equals(new TouchableState().getIconName())) {
            // 从锁定状态的图标切换到可触摸状态的图标时不更换图标
            Logger.debug("this bug comes:mPreIconName=" + iconName + ",icResName=" + icResName);
        } else {
            logoView.setImageResource(ResourceUtils.getDrawableId(icResName));
            iconName = icResName;
        }
    }

    /**
     * 将浮球停靠到边缘，最近的边缘！
     */
    public void snapToEdge(int x, int y) {
        // 判断浮球应该在哪个位置
        OperateCenterConfig.PopWinPosition direction = position.pickDirection(x, y);

        // Only the coordinate across the docking edge is pinned, and updatePosition then clamps
        // it. For example, x 0 becomes centre 60, giving window x 0 for a 120 px ball.
        if (direction == OperateCenterConfig.PopWinPosition.POS_LEFT) {
            x = 0;
        } else if (direction == OperateCenterConfig.PopWinPosition.POS_RIGHT) {
            x = position.getScreenWidth();
        } else if (direction == OperateCenterConfig.PopWinPosition.POS_BOTTOM) {
            y = position.getScreenHeight();
        } else {
            y = 0;
        }

        // Set before the move so that updatePosition saves this spot.
        needSavePosition = true;

        updatePosition(x, y);
    }

    /**
     * 按是否有 ping 值切换显示 logo 或 ping 布局，并播放动画
     */
    public void playAnimation(Animation inAnim) {
        // Stored even when null, so updatePing can replay it later.
        animation = inAnim;
        // Any value above -1 selects the ping layout, including 0.
        if (PingValue > -1) {
            logoView.setVisibility(GONE);
            pingLayout.setVisibility(VISIBLE);
            if (animation != null) pingLayout.startAnimation(animation);
        } else {
            pingLayout.setVisibility(GONE);
            logoView.setVisibility(VISIBLE);
            if (animation != null) logoView.startAnimation(animation);
        }

        // The dot follows only non-alpha animations. A fade leaves the dot as it is. Before any
        // animation was given (a first ping), the views are only swapped.
        if (animation != null && !(animation instanceof AlphaAnimation) && dotView.getVisibility() != GONE) {
            dotView.startAnimation(animation);
        }
    }

    /**
     * Stops running animations on all three views without changing their visibility.
     */
    public void clearAnimations() {
        logoView.clearAnimation();
        dotView.clearAnimation();
        pingLayout.clearAnimation();
    }

    /**
     * Fired once, from onMeasure, when the logo first has a positive width.
     */
    public interface SizeCallback {
        /**
         * 浮球尺寸大于 0 后回调
         */
        void onSizeReady();
    }

    /**
     * Called on the main thread by updatePing with the value it settled on.
     */
    public interface PingListener {
        void onPingChanged(int value);
    }
}
