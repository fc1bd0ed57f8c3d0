package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * A submit button that shows a spinner and takes no taps while its request runs.
 */
public class SureButtonView extends RelativeLayout {
    private final TextView textView;

    public SureButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_sure_button"), this);
        textView = (TextView) findViewById(ResourceUtils.getId("sure_text"));
        // The layout takes taps itself. A disabled clickable view still consumes them without
        // firing its click listener.
        setClickable(true);
    }

    public void setButtonText(String text) {
        textView.setText(text);
    }

    public void startLoading() {
        setEnabled(false);
        findViewById(ResourceUtils.getId("sure_loading")).setVisibility(VISIBLE);
    }

    /**
     * Must follow each startLoading, or the button stays dead.
     */
    public void stopLoading() {
        setEnabled(true);
        findViewById(ResourceUtils.getId("sure_loading")).setVisibility(GONE);
    }
}
