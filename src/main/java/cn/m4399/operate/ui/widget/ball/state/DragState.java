package cn.m4399.operate.ui.widget.ball.state;

import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.event.AssistEvent;

/**
 * 拖动中：每次移动都是一个新的拖动状态（管理器据此移动悬浮球），放下后回到空闲。
 */
public class DragState extends AssistState {
    public DragState() {
        setIconName(RES_IDS[IDLE_RES_INDEX]);
    }

    @Override
    public void transition(AssistView view, AssistState transTo, DoneCallback callback) {
        // Only a drop into IdleState changes the view. For any other target the callback is not
        // called.
        if (transTo instanceof IdleState) {
            view.setIcon(transTo.getIcon());
            transTo.apply(view);
            // Done at once, since nothing is animated on this path.
            callback.onDone();
        }
    }

    @Override
    public AssistState nextState(AssistEvent event) {
        switch (event) {
            case Drag:
                return new DragState();
            case Drop:
                return new IdleState();
            default:
                return this;
        }
    }

    @Override
    public void apply(AssistView view) {
        view.showMsText();
    }
}
