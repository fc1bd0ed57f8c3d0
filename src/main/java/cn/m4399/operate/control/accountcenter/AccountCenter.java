package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Opens the account center's pages for the logged-in account, and its prompts after a login.
 */
public class AccountCenter {

    /**
     * Outside an Activity, the intent needs FLAG_ACTIVITY_NEW_TASK or startActivity throws.
     * "?state=" is appended to url as is, so url should have no query of its own.
     */
    private static void openPage(Context context, String url, String titleName) {
        Intent intent = new Intent(context, CustomWebActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // This reads the state of the current account, so an account must be logged in.
        intent.putExtra("custom.web.url", url + "?state=" + SdkContext.getInstance().getAccountInfo().getState());
        intent.putExtra("custom.web.title", ResourceUtils.getString(titleName));
        context.startActivity(intent);
    }

    /** The account page, where an account completes its real-name details. */
    public static void openAccountCenter(Context context) {
        openPage(context, ApiUrls.ACCOUNT_URL, "m4399_ope_account_center");
    }

    /** The account center's home page. */
    public static void openSecondaryCenter(Context context) {
        openPage(context, ApiUrls.HOME_URL, "m4399_ope_account_center");
    }

    /**
     * This does the same as openAccountCenter.
     */
    public static void launchAccountCenter(Context context) {
        openAccountCenter(context);
    }

    /**
     * fragment_type picks the page that CommonActivity shows. The NEW_TASK rule is the same as in
     * openPage.
     */
    private static void openCommonPage(Context context, int type) {
        Intent intent = new Intent(context, CommonActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("fragment_type", type);
        context.startActivity(intent);
    }

    public static void showPhoneBind(Context context) {
        openCommonPage(context, CommonActivity.TYPE_PHONE_BIND);
    }

    public static void showActivation(Context context) {
        openCommonPage(context, CommonActivity.TYPE_ACTIVATION);
    }

    public static void showVipNotice(Context context) {
        openCommonPage(context, CommonActivity.TYPE_VIP);
    }

    public static void openPerfectInfo(Context context) {
        openCommonPage(context, CommonActivity.TYPE_PERFECT_INFO);
    }

    public static void showVipStateDialog(Context context, int state, String message) {
        // A dialog needs an activity window, so a non-Activity context falls back to the SDK's
        // current activity.
        Activity activity = context instanceof Activity ? (Activity) context : SdkContext.getInstance().getActivity();
        DialogUtils.show(activity, message);
    }
}
