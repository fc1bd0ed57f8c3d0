package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.device.NetworkStatus;
import cn.m4399.operate.ui.widget.ball.state.AssistState;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * 悬浮球旁边的提示浮层（时钟、结束、延时提醒），以窗口形式显示在悬浮球所在的一侧。
 */
public class AssistPopView extends LinearLayout {
    private WindowManager windowManager;
    private AssistView assistView;
    private PopClickListener listener;
    /**
     * Starts true, so the first show adds the window.
     */
    private boolean dismissed = true;

    public AssistPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Listeners exist only on views inflated from XML, and each is read at tap time.
        findViewById(ResourceUtils.getId("m4399_ope_id_pop_text")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onContentClick();
            }
        });
        findViewById(ResourceUtils.getId("m4399_ope_id_pop_next")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNextClick();
            }
        });
        findViewById(ResourceUtils.getId("m4399_ope_id_pop_close")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCloseClick();
            }
        });
    }

    public void show(Activity activity, AssistView assistView) {
        show(activity, assistView, null);
    }

    /** Shows the pop beside the ball, on the side its position gives, moved for the state if one is given. */
    public void show(Activity activity, AssistView assistView, AssistState state) {
        // A second show while visible is ignored, so the view is never added twice.
        if (!dismissed) {
            return;
        }
        this.assistView = assistView;
        AssistPosition position = assistView.getPosition();
        setBackgroundResource(position.computePopBackground(assistView));
        if (state != null) {
            // Must come before the pop's position is read, or the window opens at the unadjusted
            // place.
            position.adjustPopPosition(state);
        }
        // The layout's own token places the pop in the activity's window stack.
        WindowManager.LayoutParams params = position.createLayoutParams(
                activity.getWindow().getDecorView().getWindowToken());
        params.x = position.getPopX();
        params.y = position.getPopY();
        params.width = position.getPopWidth();
        params.height = position.getPopHeight();
        // Taken from the given activity on each show, so dismiss removes it from the same manager.
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(this, params);
        setVisibility(VISIBLE);
        dismissed = false;
    }

    public void dismiss() {
        if (dismissed) {
            return;
        }
        // Set before removal, so a dismiss from inside onDismiss returns at once.
        dismissed = true;
        try {
            // A failed removal is only printed; onDismiss still runs.
            windowManager.removeViewImmediate(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public boolean isDismissed() {
        return dismissed;
    }

    /** Follows the ball when its state moves it toward or away from the edge. */
    public void updatePosition(AssistState state) {
        if (dismissed) {
            return;
        }
        AssistPosition position = assistView.getPosition();
        position.adjustPopPosition(state);
        // These are the params given to addView. Only x and y move; the size stays as shown.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        params.x = position.getPopX();
        params.y = position.getPopY();
        windowManager.updateViewLayout(this, params);
    }

    public void setViewClickListener(PopClickListener listener) {
        this.listener = listener;
    }

    /** The page the server points at, shown by its link; a tap opens it. */
    public void setCustomContent(NetworkStatus content) {
        // An empty title hides the title view, and zero hides "next".
        setTitle("");
        setContent(content.getUrl());
        setNext(0);
    }

    public void setTitle(String title) {
        TextView view = (TextView) findViewById(ResourceUtils.getId("m4399_ope_id_pop_title"));
        view.setText(title);
        // Null or empty hides the title, so no blank line is left.
        view.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void setContent(CharSequence content) {
        ((TextView) findViewById(ResourceUtils.getId("m4399_ope_id_pop_content"))).setText(content);
    }

    /** The "next" control shows while more prompts wait behind this one. */
    public void setNext(int count) {
        findViewById(ResourceUtils.getId("m4399_ope_id_pop_next")).setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public interface PopClickListener {
        void onNextClick();

        void onContentClick();

        void onCloseClick();

        void onDismiss();
    }
}
