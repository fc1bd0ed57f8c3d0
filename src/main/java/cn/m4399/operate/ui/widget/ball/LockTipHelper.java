package cn.m4399.operate.ui.widget.ball;

import cn.m4399.operate.stats.SdkContext;

/**
 * 触摸锁定的悬浮球时的提示只出现一次。
 */
public class LockTipHelper {
    /**
     * True until markShown has stored the flag. Any stored value counts as shown, not only "1".
     */
    public boolean shouldShow() {
        return SdkContext.getInstance().getString("assist_lock_tip", null) == null;
    }

    public void markShown() {
        SdkContext.getInstance().putString("assist_lock_tip", "1");
    }
}
