package app.identity;

import android.content.Context;

import sdk.net.http.client.HttpClientImpl;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.EventLogger;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.thirdparty.universalimageloader.core.DisplayImageOptions;
import cn.m4399.recharge.thirdparty.universalimageloader.core.ImageLoader;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.DeviceUtils;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.PrefsStorage;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程下载的配置文件存放类
 */
public final class PayConfig {

  private FtnnProgressDialog progressDialog;
  private PrefsStorage storage;
  private JSONObject config;
  private PayCurrency currency;

  private String helpForumsUrl;
  private int iabMinVersion;
  private String iabDownloadUrl;
  private int primarySms;
  private int payOrderLifetime;
  private boolean shouldOptimizeSms;
  private boolean isPreload;

  /**
   * This no-op default lets callbacks fire without null checks when init() is given a null
   * listener.
   */
  private PayConfigListener listener = new PayConfigListener() {
    @Override
    public void onSuccess(JSONObject config) {
    }

    @Override
    public void onError(int stateCode, String message) {
    }
  };

  private static PayConfig instance;

  private PayConfig() {
  }

  /**
   * Lazily created on the first call. All callers share one config and listener.
   */
  public static PayConfig getInstance() {
    if (instance == null) {
      instance = new PayConfig();
    }
    return instance;
  }

  /**
   * 获取远程加载的支付配置，如果远程获取失败，那么尝试加载本地配置，如果本地配置也加载失败，那么加载失败
   */
  public void init(Context context, boolean preload, PayConfigListener listener) {
    // preload suppresses the progress dialog and skips the cached-config fallback in
    // loadLocalConfig().
    isPreload = preload;
    if (listener != null) {
      this.listener = listener;
    }
    // With a null context, no dialog is created and the fetch proceeds silently.
    if (context != null) {
      progressDialog = new FtnnProgressDialog(context);
    }
    fetchConfig();
  }

  private void fetchConfig() {
    // storage is only assigned here, so saveLocal() and readLocal() depend on fetchConfig() having
    // run first.
    storage = new PrefsStorage(
        AppContext.getContext(), "rec_sdk", "pay_config");
    AsyncHttpClient client = new HttpClientImpl();
    final RequestParams params = new RequestParams();
    params.put("device", AppContext.getDeviceInfo().getDeviceId());
    params.put("imsi", DeviceUtils.getImsi(AppContext.getContext()));
    params.put("phone", AppContext.getPhone());

    Logger.debug("preload: " + isPreload + ", load rec config params: " + params);
    // Only a response containing result.pay_config is saved. Every other path, including failures,
    // falls back to loadLocalConfig().
    client.post(ApiUrls.PAY_CONFIG_URL, params, new JsonHttpResponseHandler() {
      @Override
      public void onStart() {
        super.onStart();
        if (!isPreload && progressDialog != null) {
          progressDialog.showProgress(
              ResourceUtils.getString("m4399_rec_on_fetching_config"));
        }
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        Logger.debug("load rec config, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
        // A body that lacks result or pay_config also falls back to the local copy, without
        // logging an event.
        if (response != null) {
          JSONObject result = response.optJSONObject("result");
          if (result != null) {
            JSONObject payConfig = result.optJSONObject("pay_config");
            if (payConfig != null) {
              saveConfig(payConfig);
              return;
            }
          }
          //如果获取配置请求失败则获取本地配置
          loadLocalConfig();
        } else {
          // A null body is logged with the request params and status code before the fallback.
          JSONObject reason = new JSONObject();
          try {
            reason.put("params", params.toString());
            RequestParams responseParams = new RequestParams();
            responseParams.put("statusCode", statusCode);
            reason.put("response", responseParams.toString());
            EventLogger.logEvent("init.config", reason);
          } catch (JSONException e) {
            e.printStackTrace();
          }

          //如果获取配置请求失败则获取本地配置
          loadLocalConfig();
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        JSONObject reason = new JSONObject();
        try {
          reason.put("params", params.toString());
          RequestParams responseParams = new RequestParams();
          responseParams.put("statusCode", statusCode);
          if (errorResponse != null) {
            responseParams.put("errorResponse", errorResponse.toString());
          }
          if (throwable != null) {
            responseParams.put("throwable", throwable.toString());
          }
          reason.put("response", responseParams.toString());
          EventLogger.logEvent("init.config", reason);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        Logger.debug("load rec config, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse +
            "]");
        loadLocalConfig();
      }

      @Override
      public void onFinish() {
        super.onFinish();
        // This uses the same condition as onStart(), so the dialog is dismissed only when it was
        // shown.
        if (!isPreload && progressDialog != null) {
          progressDialog.dismiss();
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        JSONObject reason = new JSONObject();
        try {
          reason.put("params", params.toString());
          RequestParams responseParams = new RequestParams();
          responseParams.put("statusCode", statusCode);
          if (throwable != null) {
            responseParams.put("throwable", throwable.toString());
          }
          reason.put("response", responseParams.toString());
          EventLogger.logEvent("init.config", reason);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        Logger.debug("load rec config, onFailure: [ statusCode=" + statusCode + ", responseString="
            + responseString + "]");
        loadLocalConfig();
      }
    });
  }

  private void loadLocalConfig() {
    // When not preloading, the cached content is parsed and goes to onSuccess as stored. When
    // preloading, the cache is skipped and error 3008 is reported.
    if (!isPreload) {
      try {
        JSONObject configContentJson = readLocal("pay_config_content");
        if (configContentJson != null) {
          parseConfig(configContentJson);
          listener.onSuccess(configContentJson);
        } else {
          listener.onError(3008, ResourceUtils
              .getString("m4399_rec_result_access_rec_config_error"));
        }
      } catch (Exception e) {
        // An exception here is only printed, and the listener gets neither callback.
        e.printStackTrace();
      }
    } else {
      listener.onError(3008,
          ResourceUtils.getString("m4399_rec_result_access_rec_config_error"));
    }
  }

  private void preloadImages() {
    ImageLoader imageLoader = AppContext.getImageLoader();
    DisplayImageOptions displayOptions = AppContext.getDisplayOptions();
    // isNull() is true for both a missing key and an explicit JSON null.
    if (config.isNull("pay_channels")) {
      return;
    }
    JSONObject channels = config.optJSONObject("pay_channels");
    Iterator<String> channelCol = channels.keys();
    // Iteration stops at the first channel value that is not an object, and later channels are not
    // preloaded.
    while (channelCol.hasNext()) {
      JSONObject singleChannel = channels.optJSONObject(channelCol.next());
      if (singleChannel != null) {
        imageLoader.loadImage(singleChannel.optString("ico_url"), displayOptions, null);
      } else {
        Logger.info("preloadImageSrc() pay_channels is null");
        return;
      }
    }
  }

  /**
   * 存储配置
   */
  private void saveConfig(JSONObject config) {
    // The version is stored only when it is non-empty. An empty or missing version leaves the
    // previous one in place.
    String version = config.optString("version");
    if (!NetworkUtils.isEmpty(version)) {
      saveLocal("pay_config_version", version);
    }
    // parseConfig() sets this.config to the argument, and the listener is told only after the
    // content has been persisted.
    parseConfig(config);
    if (this.config != null) {
      saveLocal("pay_config_content", config.toString());
    }
    listener.onSuccess(config);
  }

  public void parseConfig(JSONObject config) {
    this.config = config;
    Logger.error("%d, %s", config.length(), config.toString());
    // When keys are missing, this falls back to an empty currency name and a rate of 0.
    currency = new PayCurrency(
          config.optString("currency_name", ""),
          config.optInt("currency_rate", 0)
    );
    helpForumsUrl = config.optString("help_forums_url", null);
    // Without the keys, pay_order_lifetime is 48, and iab_available_version and primary_sms are
    // -1.
    payOrderLifetime = config.optInt("pay_order_lifetime", 48);
    iabMinVersion = config.optInt("iab_available_version", -1);
    iabDownloadUrl = config.optString("iab_download_url", null);
    // Only the value 1 enables the option, and a missing key counts as 1. For example, 0 or 2
    // disables it.
    shouldOptimizeSms = config.optInt("switch_optimize_sms", 1) == 1;
    primarySms = config.optInt("primary_sms", -1);
    Logger.debug(toString());

    preloadImages();
  }

  private void saveLocal(String key, String value) {
    storage.put(key, value);
  }

  private JSONObject readLocal(String key) {
    // Returns null when nothing is stored or the stored text is not valid JSON.
    String content = storage.get("pay_config_content", null);
    Logger.debug("read local rec config: " + content);
    if (content != null) {
      try {
        return new JSONObject(content);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  public final PayCurrency getCurrency() {
    return currency;
  }

  public final boolean isShouldOptimizeSms() {
    return shouldOptimizeSms;
  }

  public final int getPayOrderLifetime() {
    return payOrderLifetime;
  }

  public final int getPrimarySms() {
    return primarySms;
  }

  @Override
  public String toString() {
    return "PayConfig{" +
        "mPayCurrency=" + currency +
        ", mHelpForumsUrl='" + helpForumsUrl + '\'' +
        ", mPrimarySms=" + primarySms +
        ", mPayOrderLifetime=" + payOrderLifetime +
        ", mIabMinVersion=" + iabMinVersion +
        ", mIabDownloadUrl='" + iabDownloadUrl + '\'' +
        ", mShouldOptimizeSms=" + shouldOptimizeSms +
        '}';
  }

  /**
   * onSuccess receives the fetched config or the cached one. onError receives 3008 when neither
   * is available.
   */
  public interface PayConfigListener {

    /**
     * 获取配置信息成功
     *
     * @param config 配置内容
     */
    void onSuccess(JSONObject config);

    /**
     * 获取配置信息失败
     *
     * @param statusCode 状态码
     * @param message    提示信息
     */
    void onError(int statusCode, String message);

  }
}
