package cn.m4399.operate.onekey;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import cn.m4399.operate.login.onekey.core.Callback;
import cn.m4399.operate.login.onekey.core.Logger;
import cn.m4399.operate.login.onekey.core.OperateSdk;
import cn.m4399.operate.login.onekey.core.Result;
import cn.m4399.operate.login.onekey.core.http.HttpRequest;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * Manage configurations with persistence data.
 */
class ConfigManager {

    /**
     * Getting configuration.
     *
     * @param callback Be ready to receiving the configuration.
     */
    void loadConfig(final Callback<ClientConfig> callback) {
        if (null != config && config.isComplete()) {
            Logger.error("****** 1.1.3 Use current client config: %s", config);
            Logger.info("====== 1.1.3 Use current client config");
            callback.onResult(new Result<>(0L, true, "", config));
        } else {
            requestConfig(callback);
        }
    }

    /**
     * Getting the config from the cache first, or else from the server.
     *
     * @param callback callback result
     */
    void loadCachedConfig(Callback<ClientConfig> callback) {
        // Try load from persistent data
        ClientConfig cachedConfig = readCachedConfig();
        if (cachedConfig.isComplete()) {
            Logger.error("1.1.2 ****** Use cached client config: %s", cachedConfig);
            Logger.info("1.1.2 ====== Use cached client config");
            callback.onResult(new Result<>(0L, true, "", cachedConfig));
        } else {
            requestConfig(callback);
        }
    }

    private ClientConfig config;
    private String cachedUrl;

    private void requestConfig(final Callback<ClientConfig> callback) {
        // Request the server for config
        new HttpRequest<>(buildConfigUrl(), ClientConfig.class, new Callback<ClientConfig>() {
            @Override
            public void onResult(Result<ClientConfig> result) {
                Logger.error("****** 1.1.1 Init config callback: %s", result);
                Logger.debug("====== 1.1.1 Init config callback: %s", result.isSuccess());
                if (result.isSuccess()) {
                    ClientConfig freshConfig = result.getData();
                    if (!freshConfig.isComplete()) {
                        callback.onResult(new Result<ClientConfig>(180L,
                                false,
                                ResourceUtils.getResId("m4399_login_error_config_miss")));
                        return;
                    }
                    config = freshConfig;
                    // Try save for next session.
                    saveConfig(config);
                }
                callback.onResult(result);
            }
        }).execute();
    }

    /**
     * Try save the config object with base 64 string into sharedPreferences or others.
     */
    private static void saveConfig(ClientConfig object) {
        try {
            // 1. Write the object to a byte array output stream.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.close();
            // 2. Encode the byte array to base 64, and save as string
            byte[] bytes = baos.toByteArray();
            // Use URL_SAFE and NO_WRAP, or else use newline `\n` to separate each 76 character
            String serialized = new String(Base64.encode(bytes, Base64.NO_WRAP | Base64.URL_SAFE));
            preferences().edit().putString("persist_client_config", serialized).apply();
        } catch (Throwable throwable) {
            // Failed to serialize or persist the object
            throwable.printStackTrace();
        }
    }

    /**
     * Try parse config from base 64 string.
     */
    private static ClientConfig readCachedConfig() {
        ClientConfig config = new ClientConfig();
        try {
            String serialized = preferences().getString("persist_client_config", "");
            if (TextUtils.isEmpty(serialized)) {
                return config;
            }
            // 1. byte array from string in base 64
            byte[] bytes = Base64.decode(serialized.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
            // 2. Write byte array to byte input stream.
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            bais.close();
            ois.close();
            // 3. read and create the object
            return (ClientConfig) ois.readObject();
        } catch (Throwable throwable) {
            // failed to parse string to object
            throwable.printStackTrace();
        }
        return config;
    }

    /**
     * @return Private share preferences.
     */
    private static SharedPreferences preferences() {
        String name = "cn.m4399.operate".replaceAll("\\.", "_");
        Context context = OperateSdk.getAppContext();
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Config API
     */
    private String buildConfigUrl() {
        if (null == cachedUrl) {
            String key = OneKeyLoginManager.getInstance().getClientId();
            cachedUrl = System.getProperty("onekey.api.base", SignUtil.emptyValue())
                    + "/user/sdk/android/v1.0/oneKey-config.html"
                    + "?clientId=" + key
                    + "&packageName=" + SignUtil.getPackageName()
                    + "&sign=" + SignUtil.sign(key, SignUtil.getPackageName());
        }
        return cachedUrl;
    }
}
