package cn.m4399.operate.ui.widget.ball.state;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.m4399.operate.OperateCenterConfig.PopWinPosition;
import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.event.AssistEvent;

/**
 * 悬浮球的状态：按事件给出下一个状态，并把悬浮球从本状态过渡到下一个状态。
 */
public abstract class AssistState {
    /** 悬浮球的图标：完全显示时和半藏在边缘时 */
    public static final String[] RES_IDS = {"m4399_ope_pop_logo", "m4399_ope_pop_logo_side"};
    /**
     * Index into RES_IDS of the fully shown icon.
     */
    public static final int IDLE_RES_INDEX = 0;

    protected Runnable timeoutTask;
    private String iconName;

    /**
     * Moves the view from this state to transTo. The callback reports that the switch is done.
     */
    public abstract void transition(AssistView view, AssistState transTo, DoneCallback callback);

    public abstract AssistState nextState(AssistEvent event);

    /** 按本状态显示 ping 值或锁 */
    public abstract void apply(AssistView view);

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getIconName() {
        return iconName;
    }

    /**
     * The icon shown as soon as a transition into this state starts. By default it is the same as
     * getAltIcon.
     */
    public String getIcon() {
        return iconName;
    }

    /** 过渡到本状态的动画结束后显示的图标 */
    public String getAltIcon() {
        return iconName;
    }

    /** 悬浮球藏到停靠边缘之外的比例，直接进入的状态（空闲）完全显示 */
    public float getLocation() {
        // 0 means fully shown, and 0.5 would mean half hidden past the edge.
        return 0f;
    }

    /** 向停靠的边缘移出半个球 */
    protected Animation createHideAnimation(PopWinPosition edge, int size, EndCallback callback) {
        // Half the size, so a 40-pixel ball moves 20 pixels past the edge.
        return createMove(edge, 0, size >> 1, callback);
    }

    /** 从停靠的边缘移回 */
    protected Animation createShowAnimation(PopWinPosition edge, int size, EndCallback callback) {
        return createMove(edge, size >> 1, 0, callback);
    }

    private Animation createMove(PopWinPosition edge, int from, int to, final EndCallback callback) {
        // Left and top edges lie toward negative coordinates, so the offset is negated. For
        // example, size 40 on the left moves to -20.
        int sign = edge == PopWinPosition.POS_LEFT || edge == PopWinPosition.POS_TOP ? -1 : 1;
        // Left and right edges move along x, top and bottom along y.
        Animation move = edge == PopWinPosition.POS_LEFT || edge == PopWinPosition.POS_RIGHT
                ? new TranslateAnimation(sign * from, sign * to, 0, 0)
                : new TranslateAnimation(0, 0, sign * from, sign * to);
        move.setDuration(300);
        // Keeps the ball at its end offset after the 300 ms run instead of snapping back.
        move.setFillAfter(true);
        move.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The callback may be null, and then the end is ignored.
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return move;
    }

    public interface DoneCallback {
        void onDone();
    }

    public interface EndCallback {
        void onEnd();
    }
}
