/*
 * Static helpers for the account center screens. They resolve a page link from the server, show a
 * shared loading dialog while that request runs, check whether an intent action can be started,
 * and swap or pop fragments in the host activity. requestLink posts the device code and account
 * state, then, when the reply carries a backup address, probes the main address with a HEAD
 * request and gives the callback either both addresses or the backup twice. The progressDialog
 * field is static, so showDialog and dismissDialog share it across every call and instance.
 * prepare is the only instance method and the only user of the context field.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.device.AccountInfo;
import cn.m4399.operate.stats.AccountStore;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.util.DialogUtils;
import sdk.net.http.client.HttpClientImpl;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.AsyncHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountHelper {
    /**
     * One field shared by all callers. showDialog overwrites it, and dismissDialog sets it to null
     * after dismissing, so only the most recently shown dialog can be dismissed through it.
     */
    private static FtnnProgressDialog progressDialog;
    private final Context context;

    public AccountHelper(Context context) {
        this.context = context;
    }

    /** Reads the stored account again, before it is validated at start-up. */
    public void prepare() {
        AccountStore.getInstance().init(context);
        // Installs a new AccountInfo, replacing whatever SdkContext held before.
        SdkContext.getInstance().setAccountInfo(new AccountInfo());
    }

    /**
     * Does nothing when the activity is null or finishing, and leaves the shared dialog as it is
     * in that case. Otherwise it dismisses the dialog only if it is still showing; a dialog that
     * is no longer showing keeps its reference.
     */
    private static void dismissDialog(Activity activity) {
        if (!isActivityValid(activity)) {
            Logger.debug("activity is invalid:" + activity);
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Null or finishing activities are rejected, so no dialog is shown on a closing window or
     * dismissed from one.
     */
    private static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    private static void showDialog(Activity activity) {
        if (!isActivityValid(activity)) {
            Logger.debug("activity is invalid:" + activity);
            return;
        }

        progressDialog = new FtnnProgressDialog(activity,
                ResourceUtils.getString("m4399_ope_loading_page"));
        progressDialog.show();
    }

    public interface LinkCallback {
        void onLinkResolved(String url, String backupUrl);
    }

    /**
     * Posts type, device code, account state and top_bar to the given url while the loading dialog
     * is shown. Either failure dismisses the dialog and shows a generic error message. The
     * callback can run only when the reply has code 200.
     */
    public static void requestLink(final Activity activity, String url, String type,
            final LinkCallback callback) {
        showDialog(activity);
        AsyncHttpClient http = new HttpClientImpl();
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("device", SdkContext.getInstance().getDeviceCode());
        params.put("state", SdkContext.getInstance().getAccountInfo().getState());
        params.put("top_bar", 1);
        http.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                dismissDialog(activity);
                DialogUtils.showMessage(activity, ResourceUtils.getString("m4399_ope_error_known"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                dismissDialog(activity);
                DialogUtils.showMessage(activity, ResourceUtils.getString("m4399_ope_error_known"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.debugf("rquest link success: %s", response);
                dismissDialog(activity);
                try {
                    // Any other code, like a JSONException below, ends here without calling the
                    // callback and without showing a message.
                    if (response.optInt("code") == 200) {
                        // getJSONObject throws when result is missing, which lands in the catch
                        // below. optString gives an empty string for a missing url.
                        final String link = response.getJSONObject("result").optString("url");
                        final String linkBak = response.getJSONObject("result")
                                .optString("url_backup");
                        // return when no backup address
                        if (TextUtils.isEmpty(linkBak)) {
                            if (callback != null) {
                                callback.onLinkResolved(link, "");
                            }
                            return;
                        }
                        // This second loading dialog is separate from the shared field and stays
                        // up while the main address is probed.
                        final Dialog dialog = FtnnProgressDialog.showDialog(activity,
                                ResourceUtils.getString("m4399_ope_loading_page"));
                        // check whether url is accessible to determine whether use url address or
                        // backup address
                        AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
                        // Example: when the HEAD request succeeds the callback gets (url,
                        // url_backup); when it fails the callback gets (url_backup, url_backup),
                        // so the backup is opened first.
                        client.head(link, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (callback != null) {
                                    callback.onLinkResolved(link, linkBak);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] body,
                                    Throwable throwable) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (callback != null) {
                                    callback.onLinkResolved(linkBak, linkBak);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the app context from the operate center's config and asks the package manager whether
     * any activity matches an intent that carries only this action; an empty match list gives
     * false.
     */
    public static boolean canHandleIntent(String action) {
        Context context = OperateCenter.getInstance().getConfig().getAppContext();
        Intent intent = new Intent(action);
        // Only activities that accept the default category count, as an implicit start needs.
        return context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Shows dest in the container with the id framelayout and records the step on the back stack
     * under the fragment's class name, so popFragment can return to the previous fragment.
     * commitAllowingStateLoss commits even after the activity has saved its state, and such a
     * change can be lost if that state is restored.
     */
    public static void replaceFragment(FragmentActivity host, Fragment dest) {
        FragmentTransaction transaction = host.getSupportFragmentManager().beginTransaction();
        transaction.replace(ResourceUtils.getId("framelayout"), dest);
        transaction.addToBackStack(dest.getClass().getName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Fragment 回退一步；只剩一个 Fragment 时结束 Activity。
     */
    public static void popFragment(final FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Counts the fragments the manager currently holds, not the back-stack entries.
        // popBackStack is queued and runs asynchronously.
        if (fm.getFragments().size() == 1) {
            activity.finish();
        } else {
            fm.popBackStack();
        }
    }
}
