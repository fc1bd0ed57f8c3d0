package cn.m4399.operate.ui.widget.ball;

import android.os.Handler;

import cn.m4399.operate.ui.widget.ball.event.AssistEventListener;

/**
 * 自己会产生事件（如超时）的状态：进入状态时由管理器把事件接收者交给它。
 */
public interface BallStateHandler {
    /**
     * The handler lets the state deliver its events on the main thread.
     */
    void setEventReceiver(AssistEventListener listener, Handler mainHandler);
}
