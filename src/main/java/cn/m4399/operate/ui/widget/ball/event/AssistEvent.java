package cn.m4399.operate.ui.widget.ball.event;

/**
 * 悬浮球的事件。Touch、Drag、Drop、Click 来自手指，带着它在屏幕上的坐标；LongPress 来自长按，
 * Timeout 来自状态的计时。
 */
public enum AssistEvent {
    Touch, Drag, Drop, Click, LongPress, Timeout;

    private int x;
    private int y;

    /**
     * The coordinates live on the shared enum constant, so each at() replaces what earlier callers
     * set. Read x and y before the next event of the same kind.
     */
    public AssistEvent at(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
