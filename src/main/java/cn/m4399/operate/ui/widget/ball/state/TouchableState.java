package cn.m4399.operate.ui.widget.ball.state;

import android.view.animation.Animation;

import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.event.AssistEvent;

/**
 * 空闲 3 秒后悬浮球半藏在边缘，触摸让它回到空闲。
 */
public class TouchableState extends AssistState {
    public TouchableState() {
        setIconName(RES_IDS[1]);
    }

    @Override
    public void transition(final AssistView view, final AssistState transTo, DoneCallback callback) {
        // Only the way back to IdleState is handled. The idle icon shows at once while the ball
        // slides out from the edge.
        if (transTo instanceof IdleState) {
            view.setIcon(transTo.getIcon());
            transTo.apply(view);
            Animation move = createShowAnimation(view.getPosition().getDirection(), view.getSize(), new EndCallback() {
                @Override
                public void onEnd() {
                    // After the slide, the target's alt icon replaces the first one.
                    view.setIcon(transTo.getAltIcon());
                }
            });
            view.playAnimation(move);
            // Reports done without waiting for the slide, which keeps running.
            callback.onDone();
        }
    }

    @Override
    public AssistState nextState(AssistEvent event) {
        // Only a touch leaves this state. Every other event keeps it.
        return event == AssistEvent.Touch ? new IdleState() : this;
    }

    @Override
    public void apply(AssistView view) {
        view.showPingText();
    }
}
