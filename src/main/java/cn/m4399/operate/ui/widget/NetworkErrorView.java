package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * The error shown in place of a page: a loading error, a server exception or no connection, with a
 * button to the network settings. A tap on the view itself is the retry.
 */
public class NetworkErrorView extends LinearLayout {
    private final TextView messageView;
    private final TextView checkButton;

    public NetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_network_error_view"), this);
        messageView = (TextView) findViewById(ResourceUtils.getId("network_error_message"));
        checkButton = (TextView) findViewById(ResourceUtils.getId("network_error_check"));
    }

    public void showLoadingError() {
        show("m4399_ope_network_loading_error", false);
    }

    public void showExceptionError() {
        show("m4399_ope_network_exception_error", false);
    }

    /**
     * Only a lost connection offers the settings button.
     */
    public void showConnectionError() {
        show("m4399_ope_network_connection_error", true);
    }

    /**
     * Each call sets both the text and the button, so switching errors never leaves a stale
     * button.
     */
    private void show(String message, boolean canCheck) {
        messageView.setText(ResourceUtils.getString(message));
        checkButton.setVisibility(canCheck ? VISIBLE : GONE);
    }

    /**
     * The retry tap on the whole view is set by the caller as the view's own click listener.
     */
    public void setCheckBtnListener(OnClickListener listener) {
        checkButton.setOnClickListener(listener);
    }
}
