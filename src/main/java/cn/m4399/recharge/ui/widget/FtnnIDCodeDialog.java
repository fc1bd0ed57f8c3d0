package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * The picture-captcha dialog: the captcha image, a refresh, the typed code and a confirm.
 */
public class FtnnIDCodeDialog extends Dialog {
    private final ImageView image;
    private final View refreshing;
    private final EditText input;

    public FtnnIDCodeDialog(Context context) {
        super(context);
        // The content must be set before the lookups below, or findViewById returns null.
        setContentView(ResourceUtils.getLayoutId("m4399_rec_dialog_captcha"));
        image = (ImageView) findViewById(ResourceUtils.getViewId("captcha_img"));
        refreshing = findViewById(ResourceUtils.getViewId("captcha_refreshing"));
        input = (EditText) findViewById(ResourceUtils.getViewId("captcha_input"));
    }

    public void setOnRefreshClickListener(View.OnClickListener listener) {
        // Each call replaces the listener set before.
        findViewById(ResourceUtils.getViewId("captcha_refresh")).setOnClickListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        findViewById(ResourceUtils.getViewId("captcha_confirm")).setOnClickListener(listener);
    }

    /**
     * Only shows the mark. Nothing here hides it again, so callers do that through setState.
     */
    public void showRefreshing() {
        setState(View.VISIBLE);
    }

    /** The refreshing mark's visibility: View.VISIBLE while a new image loads. */
    public void setState(int visibility) {
        refreshing.setVisibility(visibility);
    }

    /**
     * As typed: not trimmed, and empty when nothing was typed.
     */
    public String getInputCode() {
        return input.getText().toString();
    }

    public void setCaptchaImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }
}
