/*
 * Implements the locked state of the assist view's state machine, reached from the lock-wait
 * state. A long press shows an unlock toast and leads back to IdleState. A touch keeps the lock
 * and may show a one-off tip, as decided by the environment's lock tip helper. No timeout is
 * scheduled, so the lock holds until a long press.
 */
package cn.m4399.operate.ui.widget.ball.state;

import android.view.animation.Animation;

import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.event.AssistEvent;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class LockState extends AssistState {
    public LockState() {
        setIconName("m4399_ope_pop_logo_lock");
    }

    @Override
    public void transition(final AssistView view, final AssistState transTo, DoneCallback callback) {
        // Only an IdleState target is handled. For any other target the view is left as is and
        // callback is never called. The idle icon and apply take effect at once, then the show
        // animation swaps in the alt icon when it ends.
        if (transTo instanceof IdleState) {
            view.setIcon(transTo.getIcon());
            transTo.apply(view);
            final Animation move = createShowAnimation(view.getPosition().getDirection(), view.getSize(), new EndCallback() {
                @Override
                public void onEnd() {
                    view.setIcon(transTo.getAltIcon());
                }
            });
            view.playAnimation(move);
            callback.onDone();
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
            // A touch leaves the state unchanged. The tip toast appears only while the helper's
            // shouldShow is true, and markShown is recorded right after, so how often it repeats
            // is up to the helper.
            case Touch:
                if (SdkContext.getInstance().getEnvironment().getLockTipHelper() != null && SdkContext.getInstance().getEnvironment().getLockTipHelper()
                        .shouldShow()) {
                    DialogUtils.showToast(SdkContext.getInstance().getEnvironment().getContext(), ResourceUtils.getString("m4399_ope_pop_lock_touch_prompt"));
                    SdkContext.getInstance().getEnvironment().getLockTipHelper().markShown();
                }
                break;
            default:
                break;
        }

        return next;
    }

    @Override
    public void apply(AssistView assitView) {
        assitView.showLockIcon();
    }
}
