/*
 * Drives the anti-addiction UI: full-screen dialogs, account-authorization dialogs, follow-up tip
 * popups and a floating countdown banner, each built from server-supplied info objects. Every
 * entry point reads the current activity from the shared SDK context and does nothing if it is
 * missing or finishing. Full dialogs are held in one field and also registered with the shared
 * dialog manager under a first-level key, while tip and name-auth popups use a second-level key,
 * so later calls can close them. Button clicks go through one action dispatcher that can log out,
 * close, switch accounts, open real-name verification or chain to another popup, and report back
 * through the listener.
 */
package cn.m4399.operate.control.anti;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.control.accountcenter.AccountCenterManager;
import cn.m4399.operate.control.accountcenter.AccountHelper;
import cn.m4399.operate.nameauth.NameAuthRequester;
import cn.m4399.operate.nameauth.NameAuthResult;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.widget.AntiAuthDialog;
import cn.m4399.operate.ui.widget.AntiTipDialog;
import cn.m4399.operate.ui.widget.FloatBanner;
import cn.m4399.operate.ui.widget.NameAuthenticationDialog;
import cn.m4399.operate.ui.widget.PreventAddictionDialog;
import cn.m4399.operate.ui.widget.WapDialog;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.Map;

/**
 * Holds at most one full dialog and one banner at a time; each new one replaces the field after
 * the previous one is dismissed.
 */
class DialogWatcherImpl implements DialogWatcher {

    /**
     * Filled lazily by prepareDialog with 100 dp in pixels, e.g. 200 on a display of density 2.0;
     * any value of zero or less is recomputed on the next dialog.
     */
    int bubbleSize;
    /**
     * Countdown shown in the banner text; only the timer ticks change it.
     */
    private long remainSeconds;
    /**
     * Current full dialog; the click listeners read this field when clicked, not when built, so
     * they act on whichever dialog it holds at that moment.
     */
    private Dialog dialog;
    private NameAuthenticationDialog nameAuthDialog;

    private FloatBanner bubble;
    private CountDownTimer countDownTimer;
    private final AntiListener callback;
    /**
     * Passed to the builders of both full dialog kinds.
     */
    AntiTouchListener touchListener;

    DialogWatcherImpl(AntiListener callback) {
        this.callback = callback;
        // The listener is built with this watcher, and no reference to it is stored here.
        new BallTouchListener(this);
    }

    /**
     * Closes the dialogs registered under the two level keys, but only those still showing, and
     * clears each slot it closed so the next call skips it.
     */
    private void dismissLevelDialogs() {
        Map<String, Dialog> dialogMap = SdkContext.getInstance().getDialogManager().getDialogs();
        if (dialogMap.containsKey("first_level_dialog")
                && dialogMap.get("first_level_dialog") != null
                && dialogMap.get("first_level_dialog").isShowing()) {
            dialogMap.get("first_level_dialog").dismiss();
            dialogMap.put("first_level_dialog", null);
        }
        if (dialogMap.containsKey("second_level_dialog")
                && dialogMap.get("second_level_dialog") != null
                && dialogMap.get("second_level_dialog").isShowing()) {
            dialogMap.get("second_level_dialog").dismiss();
            dialogMap.put("second_level_dialog", null);
        }
    }

    /**
     * The activity is captured now, while the dialog is built later in the async callback after
     * the verification text has been fetched.
     */
    private void showNameAuthDialog() {
        final Activity activity = SdkContext.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) return;

        NameAuthRequester.fetchNameAuthText(null, new NameAuthRequester.NameAuthCallback() {
            @Override
            public void onNameAuthResult(NameAuthResult result) {
                // Guards against a second verification dialog when the action is clicked again
                // before the first is closed.
                if (nameAuthDialog != null && nameAuthDialog.isShowing()) {
                    return;
                }
                nameAuthDialog = new NameAuthenticationDialog(activity, false,
                        true, new OperateCenter.NameAuthSuccessListener() {
                    @Override
                    public void onAuthSuccess(int age) {
                        // A successful verification only shows a message; the age and the cancel
                        // case are ignored.
                        DialogUtils.showMessage(SdkContext.getInstance().getContext(),
                                ResourceUtils.getString("m4399_ope_bind_id_success"));
                    }

                    @Override
                    public void onCancel() {

                    }
                }, result);
                // Registered as second-level, so the next showDialogInUI call closes it through
                // dismissLevelDialogs.
                SdkContext.getInstance().getDialogManager().putDialog("second_level_dialog", nameAuthDialog);
                nameAuthDialog.show();
            }
        });
    }

    /**
     * Order matters: prepareDialog closes the current full dialog, dismissLevelDialogs closes
     * registered popups, and only then is the new dialog built and shown.
     */
    @Override
    public void showDialogInUI(final DialogInfo info) {
        final Activity activity = SdkContext.getInstance().getActivity();
        AntiLog.log("showDialogInUI->%s", info);
        if (activity == null || activity.isFinishing()) {
            AntiLog.log("activity is null or isFinishing");
            return;
        }

        prepareDialog(activity);
        dismissLevelDialogs();

        // Button 0 becomes the negative button and button 1 the positive one; with one button the
        // positive text is empty and its click returns early.
        dialog = new PreventAddictionDialog(activity, new PreventAddictionDialog.PreventAddictionBuilder()
                .setTitle(info.getTitle())
                .setSubTitle(info.getSubTitle())
                .setDetail(info.getDetail() == null ? "" : info.getDetail().getText())
                .setNegativeText(info.getButtons() == null || info.getButtons().length < 1 ? ""
                        : info.getButtons()[0].getText())
                .setPositiveText(info.getButtons() == null || info.getButtons().length < 2 ? ""
                        : info.getButtons()[1].getText())
                .setAntiHandler(touchListener)
                .bindDetailListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openRouterOrWap(activity, info.getDetail());
                            }
                        }
                )
                .bindNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (info.getButtons() == null || info.getButtons().length < 1) {
                                    return;
                                }
                                AntiButton btn = info.getButtons()[0];
                                // Any button whose action is not one of the four handled cases,
                                // including a chained popup, does nothing here.
                                handleAction(btn, dialog);
                            }
                        }
                )
                .bindPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (info.getButtons() == null || info.getButtons().length < 2) {
                                    return;
                                }
                                AntiButton btn = info.getButtons()[1];
                                handleAction(btn, dialog);
                            }
                        }
                )
        );
        // Registration lets dismissLevelDialogs and the dialog manager reach this dialog later.
        SdkContext.getInstance().getDialogManager().putDialog("first_level_dialog", dialog);
        dialog.show();
    }

    /**
     * Unlike showDialogInUI, this does not close registered level dialogs; params maps popup keys
     * to the follow-up info objects that buttons can chain to.
     */
    @Override
    public void showAntiAuthDialog(final AntiAuthInfo info, final Map<String, Object> params) {
        final Activity activity = SdkContext.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        prepareDialog(activity);
        dialog = new AntiAuthDialog(activity, info, new AntiAuthDialog.Builder()
                .setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action is read directly, so info must supply a close button, and
                        // likewise a link button below.
                        AntiButton btn = info.getCloseButton();
                        if (btn.getAction() == AntiAction.NEW_POPUPS) {
                            handleNewPopups(v.getContext(), dialog, params, btn.getPopupKey());
                        } else {
                            handleAction(info.getCloseButton(), dialog);
                        }
                    }
                })
                .setLinkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AntiButton btn = info.getLinkButton();
                        if (btn.getAction() == AntiAction.NEW_POPUPS) {
                            handleNewPopups(v.getContext(), dialog, params, btn.getPopupKey());
                        } else {
                            handleAction(btn, dialog);
                        }
                    }
                })
                .setAccountListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRouterOrWap(activity, info.getAccountRouter());
                    }
                })
                .setTouchListener(touchListener));
        SdkContext.getInstance().getDialogManager().putDialog("first_level_dialog", dialog);
        dialog.show();
    }

    /**
     * A key absent from params leaves the current dialog open and does nothing; a value of any
     * other type is ignored as well.
     */
    private void handleNewPopups(final Context context, final DialogInterface dialog,
                                 final Map<String, Object> params, String key) {
        if (!params.containsKey(key)) return;
        Object info = params.get(key);
        if (info instanceof AntiAuthInfo) {
            // The new auth dialog is shown before the clicked dialog is dismissed; prepareDialog
            // inside it has usually already closed that same dialog.
            showAntiAuthDialog((AntiAuthInfo) info, params);
            dialog.dismiss();
        } else if (info instanceof BubbleInfo) {
            showBubbleInUI((BubbleInfo) info);
            dialog.dismiss();
        } else if (info instanceof AntiTipInfo) {
            // Both tip buttons are read by index, so the tip info must carry at least two buttons;
            // each can chain again, recursing with the tip itself as the dialog to close.
            final AntiTipInfo tipInfo = (AntiTipInfo) info;
            Dialog tip = new AntiTipDialog(context, tipInfo, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface anotherDialog, int which) {
                    if (tipInfo.getButtons()[0].getAction() == AntiAction.NEW_POPUPS) {
                        handleNewPopups(context, anotherDialog, params,
                                tipInfo.getButtons()[0].getPopupKey());
                    } else {
                        handleAction(tipInfo.getButtons()[0], anotherDialog);
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface anotherDialog, int which) {
                    if (tipInfo.getButtons()[1].getAction() == AntiAction.NEW_POPUPS) {
                        handleNewPopups(context, anotherDialog, params,
                                tipInfo.getButtons()[1].getPopupKey());
                    } else {
                        handleAction(tipInfo.getButtons()[1], anotherDialog);
                    }
                }
            });
            // The tip is not stored in the dialog field, so dismissCurrent leaves it open; only
            // the second-level slot reaches it.
            tip.show();
            SdkContext.getInstance().getDialogManager().putDialog("second_level_dialog", tip);
            dialog.dismiss();
        }

    }

    /**
     * A time of -1 shows the banner without a countdown; otherwise any %d in the text is replaced
     * by the remaining seconds on each tick.
     */
    @Override
    public void showBubbleInUI(final BubbleInfo info) {
        AntiLog.log("showBubbleInUI->%s", info);
        final Activity activity = SdkContext.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            AntiLog.log("activity is null or isFinishing");
            return;
        }

        // The previous banner is closed because the field is about to point at the new one.
        if (bubble != null) {
            bubble.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View banner = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_banner_remain_time"), null);

        long time = info.getRemainSeconds();
        final String text = info.getText();
        final TextView action = (TextView) banner.findViewById(
                ResourceUtils.getViewId("m4399_ope_id_banner_action_negative"));

        // The old timer is cancelled so that two timers never decrement the shared remainSeconds,
        // and its finish never dismisses the new banner.
        if (countDownTimer != null) countDownTimer.cancel();
        // remainSeconds starts at time, and each tick decrements before it writes the text, so
        // with time 10 and text "%d s left" the first tick shows "9 s left".
        if (time != -1) {
            remainSeconds = time;
            countDownTimer = new CountDownTimer(time * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // With empty text the counter is not decremented and the action view is left
                    // as the layout set it.
                    if (!TextUtils.isEmpty(text)) {
                        action.setVisibility(View.VISIBLE);
                        remainSeconds--;
                        action.setText(Html.fromHtml(text.replace("%d", "" + remainSeconds)));
                    }
                }

                @Override
                public void onFinish() {
                    // Closes whichever banner is current; as the old timer is cancelled on each
                    // new banner, that is the banner this timer belongs to.
                    if (bubble != null) {
                        bubble.dismiss();
                    }
                    countDownTimer.cancel();
                }
            };
            countDownTimer.start();
        }

        // The action view acts as a close button, closing the banner and stopping its timer
        // together.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bubble != null) {
                    bubble.dismiss();
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });

        // show() returns the banner for storing; clicking the banner opens its router link.
        bubble = new FloatBanner().bindBannerView(banner, info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRouterOrWap(activity, info.getRouter());
            }
        }).show();
    }

    /**
     * Only the full dialog and the banner are closed; second-level popups stay open, and a running
     * timer is not cancelled here.
     */
    @Override
    public void dismissCurrent() {
        if (dialog != null) dialog.dismiss();
        if (bubble != null) bubble.dismiss();
    }

    /**
     * Called before every full dialog so that the previous one is closed before the field is
     * overwritten.
     */
    private void prepareDialog(Activity activity) {
        if (bubbleSize <= 0) {
            bubbleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                    activity.getResources().getDisplayMetrics());
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void handleAction(final AntiButton btn, final DialogInterface dialog) {
        AntiAction action = btn.getAction();
        switch (action) {
            case EXIT_GAME:
                OperateCenter.getInstance().logout();
                callback.onUserLeave();
                dialog.dismiss();
                break;
            case CLOSE_POPUP:
                callback.onPopupClosed();
                dialog.dismiss();
                break;
            // The verification dialog opens over the current dialog, which stays open.
            case IMPROVE_INFO:
                showNameAuthDialog();
                break;
            case SWITCH_ACCOUNT:
                // The dialog is closed only after a successful switch, while the listener hears
                // about the user leaving right away.
                switchAccount(dialog);
                callback.onUserLeave();
                break;
            default:
                break;
        }
    }

    /**
     * On failure the dialog stays open, the login manager is told, and a pending logout is
     * flagged.
     */
    private void switchAccount(final DialogInterface dialog) {
        OperateCenter.getInstance().switchAccount(SdkContext.getInstance().getActivity(),
                new OperateCenter.OnLoginFinishedListener() {
                    @Override
                    public void onLoginFinished(boolean succeed, int resultCode, User user) {
                        if (succeed) {
                            dialog.dismiss();
                            OperateCenter.OnInitGloabListener listener =
                                    OperateCenter.getInstance().getOnInitGloabListener();
                            SdkContext.getInstance().getDialogManager().onAccountSwitched();
                            if (listener != null) {
                                // false is passed with the new user to the global init listener
                                // after the dialog manager has been told of the switch.
                                listener.onSwitchUserAccountFinished(false, user);
                            }
                        } else {
                            SdkContext.getInstance().getLoginManager().onSwitchFailed();
                            AccountCenterManager.setPendingLogout(true);
                        }
                    }
                });
    }

    /**
     * A null link only logs a warning; a link with post id 0, or a device with no app handling the
     * router action, opens the link's URL in a web dialog instead.
     */
    private void openRouterOrWap(Activity activity, RouterInfo link) {
        if (activity == null || activity.isFinishing()) {
            Logger.warn("WARNING:  error for activity is null");
            return;
        }

        if (link == null) {
            Logger.warn("WARNING:  error for entity is null");
        } else if (!AccountHelper.canHandleIntent("com.m4399.gamecenter.action.ROUTER")
                || link.getPostId() == 0) {
            new WapDialog(activity, link.getUrl()).show();
        } else {
            Intent intent = buildRouterIntent(link);
            // Start flags let the router activity open in a new task, clearing any copy of it
            // already on top of its stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * Packs the link's post and forum ids with fixed route extras for the router action.
     */
    private Intent buildRouterIntent(RouterInfo link) {
        Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");
        intent.putExtra("routerUrl", "gamehub/post_detail");
        intent.putExtra("intent.extra.gamehub.post.id", link.getPostId());
        intent.putExtra("intent.extra.gamehub.forums.id", link.getForumId());
        intent.putExtra("intent.exta.gamehub.publish", "extra_channel");
        return intent;
    }
}
