/*
 * Shows a picture code inside a relative layout and switches between a progress spinner and the
 * image. loadPicCode runs the cycle. showLoading disables the view and hides the old image. The
 * manager's callback then hides the spinner and either shows the new bitmap or shows a message.
 * Both child views are looked up once during construction, and every other method relies on those
 * two references.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.m4399.operate.control.accountcenter.PhoneBindManager;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class PicCodeView extends RelativeLayout {
    private ProgressBar loadingView;
    private ImageView picView;

    public PicCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the inflated views to this layout, so the lookups
        // below search that content.
        View contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_pic_code_loading"), this);
        loadingView = (ProgressBar) contentView.findViewById(ResourceUtils.getViewId("phone_bind_loading"));
        picView = (ImageView) contentView.findViewById(ResourceUtils.getViewId("phone_bind_pic_code_img"));
    }

    public  void showLoading () {
        // While disabled, a tap cannot start a second request. The view is enabled again by
        // hideLoading or showPicCode.
        setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        picView.setVisibility(GONE);

    }
    public void hideLoading() {
        setEnabled(true);
        loadingView.setVisibility(View.GONE);
    }

    public void showPicCode(Bitmap picCode) {
        setEnabled(true);
        picView.setImageBitmap(picCode);
        picView.setVisibility(VISIBLE);
    }

    /**
     * Shows the spinner and then asks the manager for a new picture. On failure the spinner goes
     * and the message is shown, and the view is enabled again so a tap can ask once more.
     */
    public void loadPicCode(PhoneBindManager phoneBindManager) {
        showLoading();
        phoneBindManager.requestPicCode(new PhoneBindManager.PicCodeCallback() {
            @Override
            public void onPicCodeResult(boolean success, Bitmap pic, String message) {
                // The result may arrive after the request was made. When the context is gone,
                // every view change is skipped.
                if (PicCodeView.this.getContext() != null) {
                    hideLoading();
                    if (success) {
                        showPicCode(pic);
                    } else {
                        DialogUtils.showMessage(PicCodeView.this.getContext(), message);
                    }
                }
            }
        });
    }
}
