/*
 * Implements the short wait between a long press on the idle view and the actual lock. On entry,
 * setEventReceiver posts a Timeout 3000 ms later, and nextState turns it into LockState. A long
 * press before then unlocks back to IdleState with a toast. Touches behave as in the locked state,
 * showing the lock tip when the helper allows. transition applies the target's look, animating
 * only when the lock completes.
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

public class LockWaitState extends AssistState implements BallStateHandler {
    public LockWaitState() {
        setIconName("m4399_ope_pop_logo_lock");
    }

    @Override
    public void transition(final AssistView view, final AssistState transTo, DoneCallback callback) {
        // Completing the lock: the icon changes only when the hide animation ends, but apply and
        // callback.onDone() run right away, before the animation finishes.
        if (transTo instanceof LockState) {
            Animation move = createHideAnimation(view.getPosition().getDirection(), view.getSize(), new EndCallback() {
                @Override
                public void onEnd() {
                    view.setIcon(transTo.getIcon());
                }
            });
            view.playAnimation(move);

            transTo.apply(view);
            callback.onDone();
        } else if (transTo instanceof IdleState) {
            view.setIcon(transTo.getIcon());
            view.setIcon(transTo.getAltIcon());
            transTo.apply(view);
        } else {
            Logger.debug("assist not change");
        }
    }

    @Override
    public AssistState nextState(AssistEvent event) {
        AssistState next = this;
        switch (event) {
            case LongPress:
                DialogUtils.showToast(SdkContext.getInstance().getEnvironment().getContext(), ResourceUtils.getString("m4399_ope_pop_unlock_prompt"));
                next = new IdleState();
                break;
            case Touch:
                if (SdkContext.getInstance().getEnvironment().getLockTipHelper() != null && SdkContext.getInstance().getEnvironment().getLockTipHelper()
                        .shouldShow()) {
                    DialogUtils.showToast(SdkContext.getInstance().getEnvironment().getContext(), ResourceUtils.getString("m4399_ope_pop_lock_touch_prompt"));
                    SdkContext.getInstance().getEnvironment().getLockTipHelper().markShown();
                }
                break;
            // This Timeout is the one posted by setEventReceiver 3000 ms after entry. If a
            // LongPress arrives first, the state has already moved to IdleState.
            case Timeout:
                next = new LockState();
                break;
            default:
                break;
        }

        return next;
    }

    @Override
    public void apply(AssistView assitView) {
        assitView.showPingWithLock();
    }

    @Override
    public void setEventReceiver(final AssistEventListener listener, final Handler mainHandler) {
        // The runnable is posted as an anonymous object and not kept in a field. After 3000 ms it
        // sends Timeout, but only if a listener was given.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.changeState(AssistEvent.Timeout);
                }
            }
        }, 3000L);
    }
}
