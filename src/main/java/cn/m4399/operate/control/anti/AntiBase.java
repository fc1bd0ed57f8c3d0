package cn.m4399.operate.control.anti;

import android.app.Dialog;

import java.util.Map;

/**
 * The anti-addiction module as the SDK sees it: started after a login, restarted on an account
 * switch, destroyed on logout. It also keeps the SDK's dialogs by level, so that a popup can close
 * the ones it replaces.
 */
public abstract class AntiBase {
    private static AntiBase instance;

    /**
     * The one AntiController is created lazily. The method is synchronized so that concurrent
     * first calls share one instance.
     */
    public static synchronized AntiBase getInstance() {
        if (instance == null) {
            instance = new AntiController();
        }
        return instance;
    }

    public abstract Map<String, Dialog> getDialogs();

    public abstract void restart();

    public abstract void start();

    public abstract void addDialog(String tag, Dialog dialog);

    public abstract void clearPendingRequest();

    public abstract void destroy();

    public abstract void startDialogWatch();

    /**
     * putDialog, put and register all do nothing but call addDialog.
     */
    public void putDialog(String tag, Dialog dialog) {
        addDialog(tag, dialog);
    }

    public void put(String tag, Dialog dialog) {
        addDialog(tag, dialog);
    }

    public void register(String tag, Dialog dialog) {
        addDialog(tag, dialog);
    }

    /**
     * An account switch is handled as a full restart.
     */
    public void onAccountSwitched() {
        restart();
    }
}
