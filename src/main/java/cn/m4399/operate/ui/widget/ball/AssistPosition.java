/*
 * Keeps the floating ball's window position and docking edge, stores them in the private "setting"
 * preferences, and works out from them where the pop-up panel sits and which background it uses.
 * The constructor restores a saved spot only when it was saved under the orientation configured
 * now; otherwise it places the ball at the middle of the configured edge. AssistView reports moves
 * through setPosX and setPosY, lets pickDirection choose a new edge, and calls savePosition after
 * a snap. computePopBackground must run before adjustPopPosition, because it records the ball size
 * that the half-ball shift uses. Window layout parameters, window flags and the touch rectangle at
 * the bottom of the screen are also built here.
 */
package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.ui.widget.ball.state.AssistState;
import cn.m4399.operate.ui.widget.ball.state.IdleState;
import cn.m4399.operate.ui.widget.ball.state.LockState;
import cn.m4399.operate.ui.widget.ball.state.LockWaitState;
import cn.m4399.operate.ui.widget.ball.state.TouchableState;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * 管理浮球的位置、计算浮层的大小、位置
 */
public class AssistPosition {
    /** 浮球的位置，是窗口的位置 */
    private int posX;
    private int posY;

    /** 浮球宽高 */
    private int ballSize;
    /** 浮层与浮球位置的水平间距 */
    private int edgePadding;
    /** 触摸区域距屏幕底部的边距 */
    private int bottomMargin;
    /**
     * Width of the touch rectangle that computeTouchRect centres at the bottom of the screen.
     */
    private int touchAreaWidth;

    /** 浮层的宽高 */
    private int popWidth;
    private int popHeight;
    /** 浮层的位置，它和 touchRect 的参考点是窗口的左上角 */
    private int popX;
    private int popY;
    /**
     * Edge the ball docks to. It starts from the configured value, may be replaced by the saved
     * one, and is rewritten by pickDirection.
     */
    private OperateCenterConfig.PopWinPosition mDirection;
    /**
     * Supplies the display metrics, window manager and resources for every size query.
     */
    private Activity activity;
    /** 保存游戏助手位置信息 */
    private SharedPreferences preferences;

    public AssistPosition(Activity context) {
        activity = context;
        preferences = activity.getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        mDirection = OperateCenter.getInstance().getConfig().getPopWinPosition();

        // Every size is a dp value converted to pixels through ResourceUtils.dip2px, so the sizes
        // follow screen density.
        touchAreaWidth = ResourceUtils.dip2px(300);
        bottomMargin = ResourceUtils.dip2px(50);
        ballPadding = ResourceUtils.dip2px(8);
        popWidth = ResourceUtils.dip2px(200);
        popHeight = ResourceUtils.dip2px(50);

        edgePadding = ResourceUtils.dip2px(5);

        // A saved spot is used only when all four keys exist and it was saved under the
        // orientation configured now. A spot saved under another orientation is ignored, and the
        // default edge position is used instead.
        if (preferences.contains("x_position") && preferences.contains("y_position") && preferences.contains("direction") && preferences.contains("screen_orentation")
                && preferences.getInt("screen_orentation", -1) == OperateCenter.getInstance().getConfig().getOrientation()) {
            loadSavedPosition();
        } else {
            resetDefaultPosition();
        }
    }

    private void loadSavedPosition() {
        // savePosition stores the coordinates as floats, and they are truncated back to int here.
        // valueOf throws IllegalArgumentException if the stored name matches no PopWinPosition
        // constant.
        posX = (int) preferences.getFloat("x_position", -1);
        posY = (int) preferences.getFloat("y_position", -1);
        mDirection = OperateCenterConfig.PopWinPosition.valueOf(preferences.getString("direction", ""));
    }

    private int getRealHeight() {
        int realHeight;
        // On API 17 and above, getRealSize gives the full display size, which can be larger than
        // the display-metrics height used below. This value appears only in toString.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(point);
            realHeight = point.y;
        } else {
            realHeight = activity.getResources().getDisplayMetrics().heightPixels;
        }
        return realHeight;
    }

    /**
     * Puts the window's top-left corner at the middle of the configured edge. For example, the
     * right edge on a 1080x1920 screen gives (1080, 960). AssistView.onMeasure later snaps and
     * clamps this spot.
     */
    private void resetDefaultPosition() {
        switch (mDirection) {
            case POS_LEFT:
                posX = 0;
                posY = getScreenHeight() >> 1;
                break;
            case POS_RIGHT:
                posX = getScreenWidth();
                posY = getScreenHeight() >> 1;
                break;
            case POS_TOP:
                posX = getScreenWidth() >> 1;
                posY = 0;
                break;
            case POS_BOTTOM:
                posX = getScreenWidth() >> 1;
                posY = getScreenHeight();
                break;
        }
    }

    /**
     * 根据浮球的位置和方向计算浮层的位置，返回浮层背景的资源 id
     */
    public int computePopBackground(AssistView assistView) {
        // Reads the measured ball size. Until AssistView has measured its logo this is 0, and the
        // panel is placed as if the ball had no size.
        ballSize = assistView.getSize();
        int screenCenterX = getScreenWidth() >> 1;
        int popBackRes;

        // When docked left or right, the panel sits beside the ball. If the ball is nearer the top
        // than one panel height, the panel's top lines up with the ball; otherwise the panel's
        // bottom sits 30 px below the ball's top. For example, popHeight 150 and posY 800 give
        // popY 680.
        if (mDirection == OperateCenterConfig.PopWinPosition.POS_LEFT) {
            popX = ballSize;
            if (posY < popHeight) {
                // popWindow 的上边与浮球位置对齐
                popY = posY;
                popBackRes = ResourceUtils.getDrawableId("m4399_ope_ball_pop_lt_bg");
            } else {
                popY = posY - popHeight + 30;
                popBackRes = ResourceUtils.getDrawableId("m4399_ope_ball_pop_lc_bg");
            }
        } else if (mDirection == OperateCenterConfig.PopWinPosition.POS_RIGHT) {
            // Places the panel's left edge so that panel, ball and 20 px fit against the right
            // screen edge. For example, width 1080, ball 120 and panel 600 give 340.
            popX = getScreenWidth() - ballSize - popWidth - 20;
            if (posY < popHeight) {
                // popWindow 的上边与浮球位置对齐
                popY = posY;
                popBackRes = ResourceUtils.getDrawableId("m4399_ope_ball_pop_rt_bg");
            } else {
                popY = posY - popHeight + 30;
                popBackRes = ResourceUtils.getDrawableId("m4399_ope_ball_pop_rc_bg");
            }
        } else if (mDirection == OperateCenterConfig.PopWinPosition.POS_TOP) {
            // When docked top or bottom, a ball on the left half gets a panel that starts at the
            // ball's left edge. Otherwise the panel ends at the ball's right edge. Both cases are
            // inset by edgePadding.
            popY = ballSize;
            if (posX <= screenCenterX) {
                popX = posX + edgePadding;
                popBackRes = ResourceUtils.getDrawableId("m4399_ope_ball_pop_top_lt_bg");
            } else {
                popX = posX + ballSize - popWidth - edgePadding;
                popBackRes = ResourceUtils.getDrawableId("m4399_ope_ball_pop_top_rt_bg");
            }
        } else {
            // Any direction not matched above is treated as bottom. The panel ends half a ball
            // plus 20 px above the window's top; for example, posY 1800, popHeight 150 and ball
            // 120 give 1570.
            popY = posY - popHeight - (ballSize >> 1) - 20;
            if (posX <= screenCenterX) {
                popX = posX + edgePadding;
                popBackRes = ResourceUtils.getDrawableId("m4399_ope_ball_pop_bottom_lb_bg");
            } else {
                popX = posX + ballSize - popWidth - edgePadding;
                popBackRes = ResourceUtils.getDrawableId("m4399_ope_ball_pop_bottom_rb_bg");
            }
        }
        return popBackRes;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getTouchAreaWidth() {
        return touchAreaWidth;
    }

    public int getBallPadding() {
        return ballPadding;
    }

    public OperateCenterConfig.PopWinPosition getDirection() {
        return mDirection;
    }

    /**
     * Display-metrics size, which can be smaller than the full size that getRealWidth reports.
     */
    public int getScreenWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    /**
     * Full display width, taken from getRealSize on API 17 and above. computeTouchRect uses it
     * when the display has a cutout.
     */
    public int getRealWidth() {
        int realWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(point);
            realWidth = point.x;
        } else {
            realWidth = activity.getResources().getDisplayMetrics().widthPixels;
        }
        return realWidth;
    }

    /** touchRect 的参考点同样是窗口的左上角 */
    public Rect getTouchRect() {
        // Recomputed from the current screen size on every call.
        return computeTouchRect();
    }

    public int getPopWidth() {
        return popWidth;
    }

    public int getPopHeight() {
        return popHeight;
    }

    public int getPopX() {
        return popX;
    }

    public int getPopY() {
        return popY;
    }

    /**
     * 是否有刘海屏
     */
    public boolean hasCutout() {
        // The framework's description of the built-in cutout is empty on a display without one.
        int id = activity.getApplicationContext().getResources().getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        // getIdentifier returns 0 when the platform has no such resource, which counts as no
        // cutout.
        return id > 0 && activity.getApplicationContext().getResources().getString(id).length() > 0;
    }

    public void savePosition() {
        // apply writes asynchronously. The keys and types must match what the constructor and
        // loadSavedPosition read, including the orientation that the constructor's check compares
        // against.
        preferences.edit().putFloat("x_position", posX).putFloat("y_position", posY).putString("direction", mDirection.name()).putInt("screen_orentation", OperateCenter.getInstance().getConfig().getOrientation()).apply();
    }

    @Override
    public String toString() {
        return "AssistPosition{" +
                "realW=" + getRealWidth() +
                ", realH=" + getRealHeight() +
                ", mX=" + posX +
                ", mY=" + posY +
                ", mPopWidth=" + popWidth +
                ", mPopHeigh=" + popHeight +
                ", mPopX=" + popX +
                ", mPopY=" + popY +
                ", mBallSize=" + ballSize +
                ", mBallPadding=" + edgePadding +
                '}';
    }

    /**
     * Extra gap above the bottom margin when computeTouchRect works out the rectangle's top; it is
     * set in the constructor.
     */
    private int ballPadding;

    /**
     * Adjust pop-window position.
     * <p>
     * the pop-window is moved by half size of the ball when state is touchable or locked.
     *
     * @param state An instance of sub class of {@link AssistState}.
     */
    public void adjustPopPosition(AssistState state) {
        // Half the ball size recorded by the last computePopBackground call.
        int offset = ballSize >> 1;
        // Idle and lock-wait states restore the base panel coordinate along the docking axis, the
        // same value computePopBackground produced. Only that axis is changed; the other keeps its
        // earlier value.
        if (state instanceof IdleState || state instanceof LockWaitState) {
            if (mDirection == OperateCenterConfig.PopWinPosition.POS_LEFT) {
                popX = ballSize;
            } else if (mDirection == OperateCenterConfig.PopWinPosition.POS_RIGHT) {
                popX = getScreenWidth() - ballSize - popWidth - 20;
            } else if (mDirection == OperateCenterConfig.PopWinPosition.POS_TOP) {
                popY = ballSize;
            } else if (mDirection == OperateCenterConfig.PopWinPosition.POS_BOTTOM) {
                popY = posY - popHeight - (ballSize >> 1) - 20;
            }
        } else if (state instanceof TouchableState || state instanceof LockState) {
            if (mDirection == OperateCenterConfig.PopWinPosition.POS_LEFT) {
                popX = ballSize - offset;
            } else if (mDirection == OperateCenterConfig.PopWinPosition.POS_RIGHT) {
                popX = getScreenWidth() - ballSize - popWidth - 20 + offset;
            } else if (mDirection == OperateCenterConfig.PopWinPosition.POS_TOP) {
                popY = ballSize - offset;
            } else if (mDirection == OperateCenterConfig.PopWinPosition.POS_BOTTOM) {
                popY = posY - popHeight - (ballSize >> 1) - 20 + offset;
            }
        }
    }

    /**
     * 按触摸点在哪个区域决定浮球轴向哪个方向停靠。
     */
    public OperateCenterConfig.PopWinPosition pickDirection(int currX, int currY) {
        // 手动分割区域，以确定浮球的停靠方向
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        int halfScreenWidth = screenWidth >> 1;
        // Integer division. For example, height 1920 gives 320, so touches at y<=320 dock top and
        // touches at y>=1600 dock bottom.
        int sixthHeight = screenHeight / 6;

        // 触到顶部或底部，直接摆放。否则再按X坐标排列。
        if (currY <= sixthHeight) {
            mDirection = OperateCenterConfig.PopWinPosition.POS_TOP;
        } else if (currY >= sixthHeight * 5) {
            mDirection = OperateCenterConfig.PopWinPosition.POS_BOTTOM;
        } else {
            // Touch rect areas of left and right
            Rect leftRect = new Rect(0, sixthHeight, halfScreenWidth, screenHeight - sixthHeight);
            // The right rectangle reaches twice the screen width, so touches past the right edge
            // still count. Rect.contains excludes the right and bottom edges, and a point in
            // neither rectangle keeps the previous direction.
            Rect rightRect = new Rect(halfScreenWidth, sixthHeight, screenWidth << 1, screenHeight - sixthHeight);

            if (leftRect.contains(currX, currY)) {
                mDirection = OperateCenterConfig.PopWinPosition.POS_LEFT;
            } else if (rightRect.contains(currX, currY)) {
                mDirection = OperateCenterConfig.PopWinPosition.POS_RIGHT;
            }
        }
        return mDirection;
    }

    protected WindowManager.LayoutParams createLayoutParams(IBinder windowToken) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // Left and top gravity makes params.x and params.y the window's offset from the top-left
        // corner, which matches posX and posY.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Translucent window
        params.format = PixelFormat.TRANSLUCENT;
        // 不能抢占焦点
        params.flags = applyFlags(params.flags);
        // 类型
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        // A sub-panel window needs the token of the activity window it attaches to.
        params.token = windowToken;
        // 不需要动画
        params.windowAnimations = -1;
        // 设置Title
        params.setTitle("GameAssistantWindow:" + Integer.toHexString(hashCode()));

        return params;
    }

    protected Rect computeTouchRect() {
        // When there is a cutout, the strip is centred on the full display width.
        int screenWidth = hasCutout() ? getRealWidth() : getScreenWidth();
        int midX = screenWidth >> 1;
        int left = midX - (touchAreaWidth >> 1);
        int top = getScreenHeight() - bottomMargin - ballPadding;

        int right = midX + (touchAreaWidth >> 1);
        // The bottom is twice the screen height, so the rectangle runs past the lower edge of the
        // screen. For example, on 1080x1920 with dip2px scaling by 3, the rectangle runs from left
        // 90 to right 990, with top 1920-150-24=1746.
        int bottom = getScreenHeight() << 1;

        return new Rect(left, top, right, bottom);
    }

    protected int applyFlags(int flags) {
        // Clears the six listed flags and sets only FLAG_NOT_FOCUSABLE back, so the window never
        // takes focus but still receives touches. Applying it twice gives the same value, which
        // lets updatePosition skip the window update when nothing changed.
        return (flags & ~(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }
}
