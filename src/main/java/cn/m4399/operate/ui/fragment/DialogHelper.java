package cn.m4399.operate.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.control.accountcenter.AccountHelper;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Opens a user-center entry: its game-center action when the game center can take it, else its web
 * page (in the user center when that hosts it, else in a page of its own), else a prompt with the
 * entry's picture and message that offers the game box download.
 */
public class DialogHelper {

    /** The builder as the quit dialog names it. */
    public static class Builder extends DialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }

    public static class DialogBuilder {
        private final Context context;
        private int type;
        private String url;
        private String title;
        private String action;
        private int image;
        private String message;
        private String content;
        private String subtitle;
        private String header;
        private boolean userSwitch;
        private float messageSize;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public DialogBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public DialogBuilder setImage(int image) {
            this.image = image;
            return this;
        }

        public DialogBuilder setIcon(int icon) {
            return setImage(icon);
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** The page itself when no url is set (the message center), else a line under the title. */
        public DialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public DialogBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public DialogBuilder setHeader(String header) {
            this.header = header;
            return this;
        }

        public DialogBuilder setMessageSize(float size) {
            this.messageSize = size;
            return this;
        }

        public DialogBuilder setUserSwitch(boolean userSwitch) {
            this.userSwitch = userSwitch;
            return this;
        }

        /**
         * Order of choice: the game-center action, then the web page, then the prompt. A set
         * userSwitch skips the page and forces the prompt even when a page is known.
         */
        public void show() {
            if (!TextUtils.isEmpty(action) && AccountHelper.canHandleIntent(action)) {
                Intent intent = new Intent(action);
                intent.putExtra("uid", SdkContext.getInstance().getUserInfo().getUid());
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK,
                // or startActivity throws.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return;
            }
            // url wins; content serves as the page only when url is null or empty.
            String page = TextUtils.isEmpty(url) ? content : url;
            if (!userSwitch && !TextUtils.isEmpty(page)) {
                openPage(page);
            } else {
                showPrompt();
            }
        }

        private void openPage(String page) {
            // Only an activity that has the container can take the page as a fragment. Any other
            // context gets a separate CustomWebActivity.
            if (context instanceof FragmentActivity
                    && ((Activity) context).findViewById(ResourceUtils.getId("framelayout")) != null) {
                CustomWebFragment web = new CustomWebFragment();
                web.setPendingUrl(page);
                web.setLeftTitle(title);
                web.setContainerId(ResourceUtils.getId("framelayout"));
                web.setListener(new CustomWebListener());
                AccountHelper.replaceFragment((FragmentActivity) context, web);
            } else {
                Intent intent = new Intent(context, CustomWebActivity.class);
                intent.putExtra("custom.web.url", page);
                intent.putExtra("custom.web.title", title);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }

        private void showPrompt() {
            final Dialog dialog = new Dialog(context, ResourceUtils.getStyleId("m4399ActivityTheme"));
            View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_pop_dialog"), null);
            // With a header, the header takes the first line and the title the second. Without
            // one, the title takes the header line and the title line hides.
            setText(view, "pop_header", header != null ? header : title);
            setText(view, "pop_title", header != null ? title : null);
            // With no subtitle, content fills this line only when url is not null.
            setText(view, "pop_subtitle", subtitle != null ? subtitle : (url == null ? null : content));
            TextView messageView = setText(view, "pop_message", message);
            // Half the given size, in sp, the TextView's default unit: 28 gives 14sp. A value of 0
            // or less keeps the layout's size.
            if (messageSize > 0) {
                messageView.setTextSize(messageSize / 2);
            }
            ImageView imageView = (ImageView) view.findViewById(ResourceUtils.getId("pop_image"));
            // 0 means no picture, and the image view is hidden.
            if (image != 0) {
                imageView.setImageResource(image);
            } else {
                imageView.setVisibility(View.GONE);
            }
            view.findViewById(ResourceUtils.getId("pop_download")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(context, CustomWebActivity.class);
                    // The download page opens without a title extra.
                    intent.putExtra("custom.web.url", SdkContext.getInstance().getGameBoxUrl());
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            });
            view.findViewById(ResourceUtils.getId("pop_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.show();
        }

        /**
         * Null or empty text hides the line, so the prompt closes up around missing parts.
         */
        private TextView setText(View view, String id, String text) {
            TextView textView = (TextView) view.findViewById(ResourceUtils.getId(id));
            textView.setText(text);
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return textView;
        }
    }
}
