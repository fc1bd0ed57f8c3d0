package cn.m4399.operate.ui.widget.ball;

import cn.m4399.operate.stats.SdkContext;

/**
 * 一个用户的悬浮球提示是否已经出现过（拖放、重置后的时钟提示，创建后的隐藏提示），按用户保存。
 */
public class CountdownState {
    private String uid;

    public CountdownState(String uid) {
        this.uid = uid;
    }

    /**
     * Marks of the earlier user stay stored.
     */
    public void update(String uid) {
        this.uid = uid;
    }

    public boolean isDropDone() {
        return isMarked("drop");
    }

    public void markDropDone() {
        mark("drop");
    }

    public boolean isResetDone() {
        return isMarked("reset");
    }

    public void markResetDone() {
        mark("reset");
    }

    /**
     * Inverted: true until the prompt is marked shown.
     */
    public boolean needsClosePrompt() {
        return !isMarked("close_prompt");
    }

    public void markClosePromptShown() {
        mark("close_prompt");
    }

    private boolean isMarked(String name) {
        // The key is "assist_<name>_<uid>", for example "assist_drop_42". Only "1" counts as
        // marked; a missing key does not.
        return "1".equals(SdkContext.getInstance().getString("assist_" + name + "_" + uid, null));
    }

    private void mark(String name) {
        SdkContext.getInstance().putString("assist_" + name + "_" + uid, "1");
    }
}
