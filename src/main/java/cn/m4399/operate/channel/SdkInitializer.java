/*
 * Drives SDK start-up in a fixed order. init loads the native library, starts the channel lookup,
 * then obtains a device udid from the game center service before running initSdk. initSdk loads
 * config, prepares accounts, validates the login and may show a debug dialog. The udid step has
 * three outcomes, each posted to one Handler: a reply, a bind or remote failure, or a 1500 ms
 * timeout. The initFinished flag lets only the first of them run initSdk, and results reach the
 * caller through InitCallback.
 */
package cn.m4399.operate.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Pair;
import android.view.ViewGroup;

import cn.m4399.common.control.BaseDialog;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;
import cn.m4399.operate.control.accountcenter.AccountHelper;
import cn.m4399.operate.control.accountcenter.AccountValidator;
import cn.m4399.operate.stats.ConfigLoader;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

import com.m4399.gamecenter.service.aidl.ISdkTaskCallback;
import com.m4399.gamecenter.service.aidl.ITaskBinder;

import org.json.JSONObject;

public class SdkInitializer {
    /**
     * Both methods are called from initSdk's asynchronous listeners; a failed validation still
     * calls onLoginResult, with false and an empty User.
     */
    public interface InitCallback {
        void onConfigLoaded(JSONObject config);

        void onLoginResult(boolean success, User user);
    }

    private InitCallback callback;
    /**
     * Set by either login listener once validation answers; read by isInitialized.
     */
    private boolean loginFinished;
    /**
     * Never reset, so the handler runs initSdk at most once for this instance, whichever udid
     * outcome arrives first.
     */
    private boolean initFinished;
    private ConfigLoader sdkConfigLoader;
    private AccountValidator loginHelper;
    private AccountHelper accountHelper;
    private Context context;
    /**
     * Set when the service connects; the remote callback uses it to unregister itself after its
     * reply.
     */
    private ITaskBinder taskBinder;
    private ChannelServiceConnection connection;

    public SdkInitializer(Context context) {
        this.context = context;
        this.accountHelper = new AccountHelper(context);
        this.loginHelper = new AccountValidator();
        this.sdkConfigLoader = new ConfigLoader(context);
        loginFinished = false;
    }

    /**
     * Needs callback to be set by init first. A config failure is only logged, so the caller gets
     * no onConfigLoaded call in that case.
     */
    private void initSdk() {
        sdkConfigLoader.load(true, new ConfigLoader.ConfigCallback() {
            @Override
            public void onConfigLoaded(JSONObject config) {
                callback.onConfigLoaded(config);
            }

            @Override
            public void onConfigFailed() {
                Logger.info("Failed to pre-init sdk config...");
            }
        });

        accountHelper.prepare();

        loginHelper.validate(context, false, new AccountValidator.ValidateListener() {
            @Override
            public void onValidated(User user) {
                loginFinished = true;
                SdkContext.getInstance().getSession().refresh();
                callback.onLoginResult(true, user);
            }

            @Override
            public void onValidateFailed(int resultCode,
                    String message,
                    String uidCookie) {
                loginFinished = true;
                callback.onLoginResult(false, new User());
            }
        });

        // Shown right after the config and login requests start, not after they answer.
        showDebugDialog();
    }

    // Preload native lib
    private boolean loadNativeLib() {
        boolean status = true;
        try {
            System.loadLibrary("m4399OperateSDKNative");
        } catch (Exception | UnsatisfiedLinkError e) {
            status = false;
            e.printStackTrace();
        }

        return status;
    }

    private void showDebugDialog() {
        OperateCenterConfig opeConf = OperateCenter.getInstance().getConfig();
        // Nothing is shown unless a config exists and has debug enabled.
        if (opeConf == null || !opeConf.isDebugEnabled()) {
            return;
        }

        new BaseDialog.Builder(context).setTitle(
                ResourceUtils.getString("m4399_ope_prompt_sdk_version") + "2.32.0.12"
        ).setMessage(
                ResourceUtils.getString("m4399_ope_prompt_debug_mode")
        ).setSize(
                new Pair<Integer, Integer>(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        ).setPositiveButton(
                ResourceUtils.getString("m4399_ope_prompt_know_and_close"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }
        ).create().show();

    }

    private void loadChannelAsync() {
        // Only look the channel up when none is stored yet
        if (!NetworkUtils.isEmpty(
                SdkContext.getInstance().getChannelInfo().getChannelId())) {
            return;
        }

        // executeOnExecutor exists from API 11 on, so older systems fall back to execute.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            new ChannelLookupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ChannelLookupTask().execute();
        }
    }

    private void bindChannelService() {
        String udId = SdkContext.getInstance().getGameCenterInfo().getUdid();
        Logger.debug("GameCenter Channel Id: " + SdkContext.getInstance().getGameCenterInfo().getUdid());
        // A null udid means none has been read yet; any non-null value, even an empty one, skips
        // the service and runs initSdk at once.
        if (null == udId) {
            connection = new ChannelServiceConnection();
            Intent serviceIntent = new Intent("com.m4399.gamecenter.aidl.channel.service");
            serviceIntent.setPackage("com.m4399.gamecenter");
            // A false return posts the failure message at once; otherwise the timeout is queued,
            // and whichever of reply, failure or timeout is handled first decides the udid.
            if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
                handler.obtainMessage(1).sendToTarget();
                Logger.warn("Unable to start game center channel service...");
            } else {
                // Stop waiting for the udid after a timeout
                handler.sendEmptyMessageDelayed(2, 1500);
            }
        } else {
            initSdk();
        }
    }

    /**
     * Stores callback before anything else, since initSdk and the handler use it. If the native
     * library cannot load, the global init listener gets false with an empty User and nothing else
     * starts.
     */
    public void init(InitCallback callback) {
        this.callback = callback;

        if (!loadNativeLib()) {
            OperateCenter.getInstance().getOnInitGloabListener().onInitFinished(
                    false,
                    new User());
            return;
        }

        // Read channel id from assets
        loadChannelAsync();
        // Bind game center channel service
        bindChannelService();
    }

    /**
     * True once login validation has answered, whether it succeeded or failed; it says nothing
     * about the udid or config steps.
     */
    public boolean isInitialized() {
        return loginFinished;
    }

    // Read udid from game center, handle the error case.
    private Handler handler = new Handler(new Handler.Callback() {
        // The Handler is built without a Looper during construction, so this runs on the looper of
        // the thread that created this object.
        @Override
        public boolean handleMessage(Message message) {
            // Once one outcome has finished the lookup and run initSdk, a later reply or failure is ignored.
            if (message.what == 0 && !initFinished) {
                String result = (String) message.obj;
                // An empty reply stores an empty udid, a reply starting with 1000 leaves the
                // stored udid unchanged, and any other reply is stored as the udid.
                if (NetworkUtils.isEmpty(result)) {
                    SdkContext.getInstance().getGameCenterInfo().setUdid("");
                } else if (!result.startsWith("1000")) {
                    SdkContext.getInstance().getGameCenterInfo().setUdid(result);
                }
                initFinished = true;
                // Releases the service connection before initSdk, since no further reply is needed
                // once an outcome is taken.
                unbindService();
                initSdk();

            } else if (message.what == 1 && !initFinished) {
                // Game center service unavailable, store an empty udid
                SdkContext.getInstance().getGameCenterInfo().setUdid("");
                initFinished = true;
                unbindService();
                initSdk();

            } else if (message.what == 2) {
                // Timed out waiting for the udid
                Logger.debug("Read udid timeout...?: " + SdkContext.getInstance().getGameCenterInfo().getUdid());
                // The timeout always logs but only acts when no reply or failure came first; after
                // one of those it does nothing.
                if (!initFinished) {
                    SdkContext.getInstance().getGameCenterInfo().setUdid("");
                    initFinished = true;
                    unbindService();
                    initSdk();
                }
            }

            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // here.
            return false;
        }

        // Called on every outcome path; an unbind error is only logged.
        private void unbindService() {
            try {
                if (connection != null) {
                    context.unbindService(connection);
                }
            } catch (Exception e) {
                Logger.logf("Unbind udid service: %s", e.getMessage());
            }
        }
    });

    private class ChannelServiceConnection implements ServiceConnection {
        /**
         * The reply arrives on a binder thread, so it is handed to the handler as message 0 rather
         * than acted on here; the callback then unregisters itself.
         */
        private ISdkTaskCallback callback = new ISdkTaskCallback.Stub() {
            @Override
            public void onGetUdId(String uuidInGc) throws RemoteException {
                Logger.debug("onGetUdId: " + uuidInGc);
                handler.obtainMessage(0, uuidInGc).sendToTarget();
                taskBinder.unregisterCallback(callback);
            }
        };

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            taskBinder = ITaskBinder.Stub.asInterface(binder);
            try {
                taskBinder.registerCallback(callback);
                // Only asks for the udid; the answer comes later through onGetUdId. Any error here
                // posts the failure message instead.
                taskBinder.getGameBoxUdId();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.warn("Game center has no such service...");
                handler.obtainMessage(1).sendToTarget();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }
}
