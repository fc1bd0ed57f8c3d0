/*
 * Exposes methods to page JavaScript for the game box login flow. It can start the game box OAuth
 * screen for a result, check whether the com.tencent.mm and game box packages are installed, and
 * open the game box download page. The OAuth request carries the client, game and device ids plus
 * the configured game key and channel. Its result comes back to the wrapping activity's
 * onActivityResult with request code 0.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.device.GameInfo;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.recharge.utils.common.NetworkUtils;

// 处理跟游戏盒之间的通信
public class WechatLoginHandler {
    private final Activity activity;

    public WechatLoginHandler(Activity activity) {
        this.activity = activity;
    }

    // 拉去认证Oauth授权
    @JavascriptInterface
    public void doOauthLogin() {
        GameInfo gameInfo = SdkContext.getInstance().getGameInfo();
        String gameKey = OperateCenter.getInstance().getConfig().getGameKey();
        String channel = SdkContext.getInstance().getGameInfo().getChannel();

        Intent intent = new Intent("com.m4399.gamecenter.action.OAUTH");
        // setPackage limits the intent to the game box package, so no other app can answer the
        // OAuth action. If that package is absent, startActivityForResult throws
        // ActivityNotFoundException.
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("client_id", gameInfo.getClientId());
        // The game id goes through NetworkUtils.toInt with 0 as the default argument, the same as
        // in the account center's forum intents.
        intent.putExtra("game_id", NetworkUtils.toInt(gameInfo.getGameId(), 0));
        intent.putExtra("device_id", SdkContext.getInstance().getDeviceInfo().getDeviceId());
        intent.putExtra("game_key", gameKey);
        intent.putExtra("channel", channel);

        activity.startActivityForResult(intent, 0);
    }

    // 是否安装微信
    @SuppressWarnings("unused")
    @JavascriptInterface
    public boolean isWechatInstalled() {
        try {
            Context context = SdkContext.getInstance().getContext();
            // GET_UNINSTALLED_PACKAGES also matches a package that was removed but kept its data.
            // An absent package throws NameNotFoundException, which maps to false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.tencent.mm",
                    PackageManager.GET_UNINSTALLED_PACKAGES);

            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 判断游戏盒是否安装
    @SuppressWarnings("unused")
    @JavascriptInterface
    public boolean isGameBoxInstalled() {
        Context context = SdkContext.getInstance().getContext();
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo("com.m4399.gamecenter", PackageManager.GET_UNINSTALLED_PACKAGES);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // js对应 startDownloadGameBox
    @JavascriptInterface
    public void startDownloadGameBox() {
        Context context = SdkContext.getInstance().getContext();
        // Started from the session context rather than an activity, hence FLAG_ACTIVITY_NEW_TASK.
        // It opens the same download URL page as the account center's download dialog.
        Intent intent = new Intent(context, CustomWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("custom.web.url", SdkContext.getInstance().getDownloadUrl());
        context.startActivity(intent);
    }
}
