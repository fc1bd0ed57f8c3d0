package cn.m4399.operate.ui.widget.ball.event;

/**
 * 接收悬浮球的事件，返回事件是否带来了状态的变化。
 */
public interface AssistEventListener {
    /**
     * False means the event left the current state as it was.
     */
    boolean changeState(AssistEvent event);
}
