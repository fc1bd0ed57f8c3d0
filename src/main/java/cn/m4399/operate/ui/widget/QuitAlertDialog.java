/*
 * A quit dialog built on CommonAlertDialog that adds three entries: circle, gift and strategy.
 * Each entry takes an action and a URL from the SDK entry config. onCreate hides any entry whose
 * action and URL are both empty, and sends all three clicks to onClick. A click reports an event
 * and then opens the action through DialogHelper if AccountHelper can handle it. Otherwise it
 * opens the URL in CustomWebActivity, or shows a message when the URL is empty. QuitAlertBuilder
 * sets the quit layout and creates this dialog.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.control.accountcenter.AccountHelper;
import cn.m4399.operate.stats.EventStats;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.fragment.DialogHelper;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class QuitAlertDialog extends CommonAlertDialog implements View.OnClickListener{

    public QuitAlertDialog(Context context, DialogParams params) {
        super(context, params);
    }

    private View circleView;
    private View strategyView;
    private View giftView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        circleView = findViewById(ResourceUtils.getViewId("circle_view"));
        giftView = findViewById(ResourceUtils.getViewId("gift_view"));
        strategyView = findViewById(ResourceUtils.getViewId("strategy_view"));
        setEntryVisibility(circleView, SdkContext.getInstance().getEntryConfig().getCircleAction(), SdkContext.getInstance().getEntryConfig().getCircleUrl());
        setEntryVisibility(giftView, SdkContext.getInstance().getEntryConfig().getGiftAction(), SdkContext.getInstance().getEntryConfig().getGiftUrl());
        setEntryVisibility(strategyView, SdkContext.getInstance().getEntryConfig().getStrategyAction(), SdkContext.getInstance().getEntryConfig().getStrategyUrl());
        circleView.setOnClickListener(this);
        giftView.setOnClickListener(this);
        strategyView.setOnClickListener(this);
    }

    /**
     * An entry is removed only when its action and URL are both empty. If either one is set, the
     * entry keeps its layout visibility.
     */
    private void setEntryVisibility(View entry, String action, String url) {
        if (TextUtils.isEmpty(action) && TextUtils.isEmpty(url)) {
            entry.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Resource ids are looked up by name at run time, so they are compared with if-else rather
        // than a switch.
        if (v.getId() == ResourceUtils.getViewId("circle_view")) {
            EventStats.reportEvent(30);
            openEntry(SdkContext.getInstance().getEntryConfig().getCircleAction(),
                        SdkContext.getInstance().getEntryConfig().getCircleUrl(),
                        ResourceUtils.getString("m4399_ope_index_game_circle"));
        } else if (v.getId() == ResourceUtils.getViewId("gift_view")) {
            EventStats.reportEvent(32);
            // For the gift entry only, a message may be shown before the entry opens; the entry
            // still opens afterwards.
            warnNoGift(SdkContext.getInstance().getEntryConfig().getGiftAction());
            openEntry(SdkContext.getInstance().getEntryConfig().getGiftAction(),
                        SdkContext.getInstance().getEntryConfig().getGiftUrl(),
                        ResourceUtils.getString("m4399_ope_index_gift"));
        } else if (v.getId() == ResourceUtils.getViewId("strategy_view")) {
            EventStats.reportEvent(31);
            openEntry(SdkContext.getInstance().getEntryConfig().getStrategyAction(),
                        SdkContext.getInstance().getEntryConfig().getStrategyUrl(),
                        ResourceUtils.getString("m4399_ope_index_strategy"));
        }
    }

    // Check the game detail page for the gift only.
    private void warnNoGift(String action) {
        // The message is shown only when the action can be handled and also names the game details
        // page.
        if (AccountHelper.canHandleIntent(action)
            && action.contains("GAME_DETAILS")) {
            DialogUtils.showMessage(QuitAlertDialog.this.getContext(),
                ResourceUtils.getString("m4399_ope_no_gift"));
        }
    }

    private void openEntry(String action, String fallbackUrl, String title) {
        // The action takes priority over the URL. If the action can be handled, DialogHelper opens
        // it and the URL is ignored. If it cannot be handled and the URL is empty, the null-URL
        // message appears.
        if (AccountHelper.canHandleIntent(action)) {
            new DialogHelper.Builder(params.context).setAction(action).show();
        } else {
            openWebPage(fallbackUrl, title);
        }
    }

    private void openWebPage(String url, String title) {
        if (TextUtils.isEmpty(url)) {
            DialogUtils.showMessage(params.context,
                ResourceUtils.getString("m4399_ope_null_url"));
        } else {
            // The activity is started from the application context, which is why
            // FLAG_ACTIVITY_NEW_TASK is set below.
            Context context = OperateCenter.getInstance().getConfig().getAppContext();
            Intent intent = new Intent(context, CustomWebActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // These two extra keys carry the page URL and title, and CustomWebActivity has to read
            // the same keys.
            intent.putExtra("custom.web.url", url);
            intent.putExtra("custom.web.title", title);
            context.startActivity(intent);
        }
    }

    public static class QuitAlertBuilder extends DialogBuilder {
        public QuitAlertBuilder(Context context) {
            super(context);
            // The constructor sets the layout id, so the dialog from createDialog uses the layout
            // that holds the three entry ids.
            params.layoutId = ResourceUtils.getLayoutId("m4399_ope_quit_alert_dialog");
        }

        @Override
        protected QuitAlertDialog createDialog() {
            return new QuitAlertDialog(params.context, params);
        }
    }
}
