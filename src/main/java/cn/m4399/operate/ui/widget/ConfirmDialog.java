/*
 * Builds and shows a modal confirm dialog with an image and an HTML message that has the game name
 * inserted, then reports which button the user pressed. The three show overloads chain from fewest
 * to most arguments, filling in default button labels and the popup title from string resources.
 * The full overload inflates the layout, fills the image and text, and hands the view to
 * BaseDialog.Builder with both buttons wired to ConfirmListener. Callers receive true for the
 * positive button and false for the negative one.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.common.control.BaseDialog;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class ConfirmDialog {

    /**
     * Uses the shared popup title string, makes the dialog non-cancelable and passes no dismiss
     * listener; the button labels come from the caller.
     */
    public static void show(Context context, int icon, String content, String confirm,
                         String cancel, final ConfirmListener confirmListener) {
        String title = ResourceUtils.getString("m4399_ope_pop_title");
        show(context, title, false, icon, content, confirm, cancel, confirmListener, null);
    }

    /**
     * content must be a format string whose first %s receives the game name; if the layout or
     * either child view is missing, nothing is shown and confirmListener is never called.
     */
    public static void show(Context context, final String title, boolean cancelable, int icon,
                         String content, String confirm, String cancel,
                         final ConfirmListener confirmListener,
                         DialogInterface.OnDismissListener onDismissListener) {

        final View view = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId("m4399_ope_dialog_contain_picture"), null);

        if (view != null) {
            ImageView imageView = (ImageView) view.findViewById(ResourceUtils.getId("dialog_style_image"));
            TextView textView = (TextView) view.findViewById(ResourceUtils.getId("dialog_style_content"));

            if (imageView != null && textView != null) {
                String gameName = SdkContext.getInstance().getGameConfig().getGameName();
                // Example: content "Play %s now?" with game name Foo becomes "Play <font
                // ...>《Foo》</font> now?", and Html.fromHtml turns the font tag into coloured text.
                Spanned html = Html.fromHtml(String.format(content, "<font color='#74C956'>" + "《" + gameName + "》" + "</font>"));
                imageView.setBackgroundResource(icon);
                textView.setText(html);

                BaseDialog.Builder builder = new BaseDialog.Builder(context);
                builder.setTitle(title, cancelable).setView(view)
                        .setSize(new Pair<>(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                        .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each button reports its choice before dismissing, so onResult
                                // runs ahead of any dismiss listener; a null confirmListener only
                                // skips the report.
                                if (confirmListener != null) {
                                    confirmListener.onResult(false);
                                }
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (confirmListener != null) {
                                    confirmListener.onResult(true);
                                }
                                dialog.dismiss();
                            }
                        });

                if (onDismissListener != null) {
                    builder.setOnDismissListener(onDismissListener);
                }

                builder.create().show();
            }
        }
    }

    /**
     * Shortest form: the positive button gets the download label and the negative button gets the
     * cancel label.
     */
    public static void show(Context context, int icon, String content, final ConfirmListener confirmListener) {
        final String confirm = ResourceUtils.getString("m4399_ope_to_download");
        final String cancel = ResourceUtils.getString("m4399_ope_cancel");
        show(context, icon, content, confirm, cancel, confirmListener);
    }

    public interface ConfirmListener {
        void onResult(boolean isConfirm);
    }
}
