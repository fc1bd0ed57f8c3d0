/*
 * Implements the idle state of the assist view's state machine. nextState maps an incoming event
 * to a new state object, and transition animates the view toward that target. setEventReceiver
 * schedules a Timeout event 3000 ms after entry. nextState turns that Timeout into TouchableState,
 * so an idle view that gets no drag or long press moves on by itself.
 */
package cn.m4399.operate.ui.widget.ball.state;

import android.os.Handler;
import android.view.animation.Animation;

import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.BallStateHandler;
import cn.m4399.operate.ui.widget.ball.event.AssistEvent;
import cn.m4399.operate.ui.widget.ball.event.AssistEventListener;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class IdleState extends AssistState implements BallStateHandler {
    public IdleState() {
        setIconName(RES_IDS[IDLE_RES_INDEX]);
    }

    @Override
    public void transition(final AssistView view, final AssistState transTo, DoneCallback callback) {
        // Only TouchableState and LockWaitState targets change the view. Any other target is just
        // logged, and the callback is not called.
        if (transTo instanceof TouchableState) {
            // The icon swap and apply wait for the hide animation's end callback, but
            // callback.onDone() below runs as soon as the animation starts, before it ends.
            Animation move = createHideAnimation(view.getPosition().getDirection(), view.getSize(), new EndCallback() {
                @Override
                public void onEnd() {
                    view.setIcon(transTo.getIcon());
                    transTo.apply(view);
                }
            });
            Logger.debug("enter the thread is:" + Thread.currentThread().getName());
            view.playAnimation(move);
            callback.onDone();
        } else if (transTo instanceof LockWaitState) {
            // Lock-wait is entered without animation. Running animations are cleared, then the
            // icon and apply take effect at once. This branch never calls callback.onDone().
            view.clearAnimations();
            view.setIcon(transTo.getIcon());
            transTo.apply(view);
        } else {
            Logger.debug("assist not change");
        }
    }

    @Override
    public AssistState nextState(AssistEvent event) {
        // Events without a case, such as Touch, return this same instance, which the caller can
        // treat as no change.
        AssistState next = this;
        switch (event) {
            case Drag:
                next = new DragState();
                break;
            case LongPress:
                DialogUtils.showToast(SdkContext.getInstance().getEnvironment().getContext(),
                        ResourceUtils.getString("m4399_ope_pop_lock_touch_prompt"));
                next = new LockWaitState();
                break;
            case Timeout:
                next = new TouchableState();
                break;
            default:
                break;
        }

        return next;
    }

    @Override
    public void apply(AssistView assistView) {
        assistView.showMsText();
    }

    @Override
    public void setEventReceiver(final AssistEventListener listener, final Handler mainHandler) {
        // The runnable is kept in the inherited timeoutTask field and posted 3000 ms later. It
        // then sends Timeout to the listener, and nextState maps that to TouchableState.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                Logger.debug("setEventReceiver the thread is:" + Thread.currentThread().getName());
                if (listener != null) {
                    listener.changeState(AssistEvent.Timeout);
                    mainHandler.removeCallbacks(this);
                }
            }
        };

        mainHandler.postDelayed(timeoutTask, 3000L);
    }
}
