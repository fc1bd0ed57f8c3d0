/*
 * Runs the account-center actions for the game. It starts login through an AccountCallback, hands
 * phone binding and bind-state queries to a PhoneBindManager, and shows the quit-game
 * confirmation. It also opens forum, post and game-detail pages in the game box app, and offers a
 * download prompt when no app handles the intent. A static pending-logout flag is shared by every
 * instance, and changing it posts messages to a main-looper handler that forwards them to the
 * session's logout observer. The constructor fills the session, store, phone-bind and login fields
 * from the SdkContext and AccountStore singletons.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.List;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.nameauth.NameAuthRequester;
import cn.m4399.operate.nameauth.NameAuthResult;
import cn.m4399.operate.stats.AccountStore;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.widget.CommonAlertDialog;
import cn.m4399.operate.ui.widget.ConfirmDialog;
import cn.m4399.operate.ui.widget.NameAuthenticationDialog;
import cn.m4399.operate.ui.widget.QuitAlertDialog;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class AccountCenterManager {

    /**
     * Shared across all instances. It is read through isPendingLogout and changed only through
     * setPendingLogout (also reached via logout), which also notifies the logout observer.
     */
    private static boolean pendingLogout;

    /**
     * Set on each quitGame call and read later by the dialog button handlers. A second quitGame
     * call therefore replaces the listener that an earlier, still-open dialog will report to.
     */
    private OperateCenter.OnQuitGameListener quitListener = null;
    /**
     * Kept so authenticateName can skip building a new dialog while the previous one is still
     * showing.
     */
    private NameAuthenticationDialog nameAuthDialog;
    private SdkContext sessionManager;
    private AccountStore accountStore;
    private PhoneBindManager phoneBindManager;
    private AccountCallback loginFlow;

    /**
     * Clears the session first, then lowers the pending flag. If the flag was raised, lowering it
     * posts the "cleared" message to the UI handler.
     */
    public static void logout() {
        SdkContext.getInstance().clearSession();
        setPendingLogout(false);
    }

    public static boolean isPendingLogout() {
        return pendingLogout;
    }

    /**
     * Raising the flag posts message 0 every time, even if it was already raised, so repeated true
     * calls notify the observer each time. Lowering it posts message 1 only on a real
     * true-to-false change. Example: the calls true, true, false, false send 0, 0, 1 and nothing
     * more.
     */
    public static void setPendingLogout(boolean pendingLogout) {
        if (pendingLogout) {
            AccountCenterManager.pendingLogout = pendingLogout;
            uiHandler.sendEmptyMessage(0);
        } else {
            // The class name is needed because the parameter shadows the static field. The
            // comparison must run before the assignment below overwrites the field, or no change
            // would ever be seen.
            if (pendingLogout != AccountCenterManager.pendingLogout) {
                uiHandler.sendEmptyMessage(1);
            }
            AccountCenterManager.pendingLogout = pendingLogout;
        }
    }

    /**
     * AccountStore.getInstance().init(context) returns the store that checkCode later queries. The
     * context is also handed to the AccountCallback that startLogin uses.
     */
    public AccountCenterManager(Context context) {
        sessionManager = SdkContext.getInstance();
        accountStore = AccountStore.getInstance().init(context);
        phoneBindManager = new PhoneBindManager();
        loginFlow = new AccountCallback(context);
    }

    /**
     * Asks whether to download the game box. On confirm it opens CustomWebActivity at the
     * session's download URL. The activity is started from the application context, so
     * FLAG_ACTIVITY_NEW_TASK is required. Cancel and dismiss do nothing.
     */
    private void showDownloadGameBoxDialog(Activity activity) {
        ConfirmDialog.show(activity,
                ResourceUtils.getString("m4399_ope_pop_title_download_gbox"),
                true,
                ResourceUtils.getDrawableId("m4399_ope_dialog_without_gamebox"),
                ResourceUtils.getString("m4399_ope_pop_quit_without_gamebox_msg"),
                ResourceUtils.getString("m4399_ope_to_download"),
                ResourceUtils.getString("m4399_ope_cancel"),
                new ConfirmDialog.ConfirmListener() {
            @Override
            public void onResult(boolean isOk) {
                if (isOk) {
                    Context context = OperateCenter.getInstance().getConfig().getAppContext();
                    Intent intent = new Intent(context, CustomWebActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("custom.web.url", SdkContext.getInstance().getDownloadUrl());
                    context.startActivity(intent);
                }
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    public void startLogin(Context context, OperateCenter.OnLoginFinishedListener listener) {
        loginFlow.login(context, listener);
    }

    /**
     * Always passes false as the first argument to AccountLogout.logout and forwards only the
     * silent flag.
     */
    public void logoutAccount(boolean silent) {
        AccountLogout.logout(false, silent);
    }

    public void bindPhone(Context context, OperateCenter.OnPhoneBindResultListener listener) {
        phoneBindManager.startPhoneBind(context, listener);
    }

    public void checkPhoneBindState(OperateCenter.OnCheckPhoneBindStateListener listener) {
        phoneBindManager.queryPhoneBindState(listener);
    }

    /**
     * The listener is stored before the null check, so a null listener or activity clears any
     * earlier listener and then shows nothing. The quit button resets the login state before
     * reporting true. The stay button dismisses the dialog and reports false.
     */
    public void quitGame(final Activity activity, OperateCenter.OnQuitGameListener quitGameListener) {
        this.quitListener = quitGameListener;

        if (quitListener == null || activity == null) {
            return;
        }

        CommonAlertDialog.DialogBuilder builder = new QuitAlertDialog.QuitAlertBuilder(activity);
        builder.setPositiveButton(ResourceUtils.getString("m4399_ope_update_quit_game"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reset happens before the listener runs, so the game sees the reset state
                // when it handles the quit.
                SdkContext.getInstance().getLoginState().reset();
                quitListener.onQuitGame(true);
            }
        }).setNegativeButton(ResourceUtils.getString("m4399_ope_stay_at_game"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                quitListener.onQuitGame(false);
            }
        });

        AlertDialog alertDialog = builder.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * With no forum configured, only a toast appears. Otherwise it asks the package manager
     * whether any activity answers the forum-details action. If none does, the download dialog is
     * offered; if one does, the forum page is launched with the game, client, circle, account and
     * device ids. The forum and game ids go through NetworkUtils.toInt with 0 as the default
     * argument.
     */
    public void openForum(final Activity activity) {
        if (!SdkContext.getInstance().getGameInfo().hasForum()) {
            Toast.makeText(activity, ResourceUtils.getString("m4399_ope_gmae_have_no_forumn"), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent("com.m4399.gamecenter.action.FORUMS_DETAILS");
            List<ResolveInfo> resoleInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
            // An empty list means no installed app resolves the action, and starting such an
            // implicit intent would throw ActivityNotFoundException.
            boolean containsActivity = resoleInfoList.size() != 0;

            if (!containsActivity) {
                showDownloadGameBoxDialog(activity);
            } else {
                SdkContext sdkContext = SdkContext.getInstance();

                // NEW_TASK lets the page open in its own task. CLEAR_TOP closes activities stacked
                // above an existing instance of the target instead of adding another.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("forums_id", NetworkUtils.toInt(sdkContext.getGameInfo().getForumsId(), 0));
                intent.putExtra("game_id", NetworkUtils.toInt(sdkContext.getGameInfo().getGameId(), 0));
                intent.putExtra("client_id", sdkContext.getGameInfo().getClientId());
                intent.putExtra("circle_id", sdkContext.getGameInfo().getCircleId());
                intent.putExtra("uid", sdkContext.getAccountInfo().getUid());
                intent.putExtra("access_token", sdkContext.getAccountInfo().getAccessToken());
                intent.putExtra("device_id", SdkContext.getInstance().getDeviceInfo().getDeviceId());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Fetches the text for the real-name dialog first and builds the dialog in the callback from
     * the returned result. If the previous dialog is still showing, the new result is dropped
     * rather than opening a second dialog.
     */
    public void authenticateName(final Activity activity, final OperateCenter.NameAuthSuccessListener listener) {
        NameAuthRequester.fetchNameAuthText(listener, new NameAuthRequester.NameAuthCallback() {
            @Override
            public void onNameAuthResult(NameAuthResult authInfo) {
                if (nameAuthDialog == null || !nameAuthDialog.isShowing()) {
                    nameAuthDialog = new NameAuthenticationDialog(activity, true, listener, authInfo);
                    nameAuthDialog.show();
                }
            }
        });
    }

    /**
     * Tries targets in order. No forum gives a toast. A handler for the router action opens the
     * post directly by its id. Otherwise the forum-details action opens the forum page with the
     * same extras as openForum, so the post id is not passed. With neither handler present, the
     * download dialog is shown.
     */
    public void openPostDetail(final Activity activity, int tiezi_id) {
        if (!SdkContext.getInstance().getGameInfo().hasForum()) {
            Toast.makeText(activity, ResourceUtils.getString("m4399_ope_gmae_have_no_forumn"), Toast.LENGTH_SHORT).show();

        } else if (AccountHelper.canHandleIntent("com.m4399.gamecenter.action.ROUTER")) {
            Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("routerUrl", "gamehub/post_detail");
            intent.putExtra("intent.extra.gamehub.post.id", tiezi_id);
            intent.putExtra("intent.extra.gamehub.forums.id", NetworkUtils.toInt(SdkContext.getInstance().getGameInfo().getForumsId(), 0));

            activity.startActivity(intent);

        } else if (AccountHelper.canHandleIntent("com.m4399.gamecenter.action.FORUMS_DETAILS")) {
            Intent intent = new Intent("com.m4399.gamecenter.action.FORUMS_DETAILS");
            SdkContext sdkContext = SdkContext.getInstance();

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("forums_id", NetworkUtils.toInt(sdkContext.getGameInfo().getForumsId(), 0));
            intent.putExtra("game_id", NetworkUtils.toInt(sdkContext.getGameInfo().getGameId(), 0));
            intent.putExtra("client_id", sdkContext.getGameInfo().getClientId());
            intent.putExtra("circle_id", sdkContext.getGameInfo().getCircleId());
            intent.putExtra("uid", sdkContext.getAccountInfo().getUid());
            intent.putExtra("access_token", sdkContext.getAccountInfo().getAccessToken());

            intent.putExtra("device_id", SdkContext.getInstance().getDeviceInfo().getDeviceId());

            activity.startActivity(intent);

        } else {
            showDownloadGameBoxDialog(activity);
        }
    }

    /**
     * Replaces the session's account data from a JSON string; getCurrentUser reads from the same
     * account object.
     */
    public void updateUser(String json) {
        sessionManager.getAccountInfo().setJsonData(json);
    }

    public User getCurrentUser() {
        // Returns the result of the account's clone() rather than the session object itself.
        return sessionManager.getAccountInfo().clone();
    }

    /**
     * A game id that converts to 0 or less shows the not-initialised toast. Only the router action
     * is tried here, with no forum-details branch, so without it the download dialog appears. Tab
     * item 3 is passed as the selected tab of the detail page.
     */
    public void openGameDetail(final Activity activity) {
        int mGameID = NetworkUtils.toInt(SdkContext.getInstance().getGameInfo().getGameId(), 0);

        if (mGameID <= 0) {
            Toast.makeText(activity, ResourceUtils.getString("m4399_ope_empty_no_inited"), Toast.LENGTH_SHORT).show();

        } else if (AccountHelper.canHandleIntent("com.m4399.gamecenter.action.ROUTER")) {
            Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");

            intent.putExtra("routerUrl", "gamedetail/activity");
            intent.putExtra("intent.extra.game.name", SdkContext.getInstance().getGameInfo().getGameName());
            intent.putExtra("intent.extra.game.id", mGameID);
            intent.putExtra("com.m4399.gamecenter.tab.current.item", 3);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            activity.startActivity(intent);
        } else {
            showDownloadGameBoxDialog(activity);
        }
    }

    /**
     * Delegates to the AccountStore set up in the constructor.
     */
    public boolean checkCode(String code) {
        return accountStore.isValid(code);
    }

    public String[] getSavedAccounts() {
        // Reads from the AccountStore singleton directly rather than the field set in the
        // constructor.
        return AccountStore.getInstance().getAccounts();
    }

    /**
     * Bound to the main looper, so observer callbacks run on the UI thread whatever thread calls
     * setPendingLogout. Message 0 means pending and 1 means cleared; other codes are ignored.
     * Returning false lets the Handler also run its own handleMessage, which does nothing for a
     * plain Handler.
     */
    private static Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    SdkContext.getInstance().getLogoutObserver().onLogoutPending();
                    break;
                }
                case 1: {
                    SdkContext.getInstance().getLogoutObserver().onLogoutCleared();
                    break;
                }
            }

            return false;
        }
    });
}
