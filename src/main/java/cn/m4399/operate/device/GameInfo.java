package cn.m4399.operate.device;

import cn.m4399.operate.OperateCenter;

import org.json.JSONObject;

import cn.m4399.operate.stats.ApiUrls;

/**
 * The game's config from the server (the "operate_config" part): the game, its forum and entries,
 * and the features the server turns on. Empty until the config has loaded.
 */
public class GameInfo {
    /**
     * Starts as an empty object, so every getter returns its default before update runs; never
     * null.
     */
    private JSONObject config = new JSONObject();

    public void update(JSONObject operateConfig) {
        // A null config keeps the previous one rather than resetting everything to defaults.
        if (operateConfig != null) {
            config = operateConfig;
        }
    }

    /** Real-name authentication, on unless the server turns it off. */
    public boolean isNameAuthOn() {
        return config.optBoolean("name_auth", true);
    }

    /** The under-age check of the real-name forms, on unless the server turns it off. */
    public boolean isAgeCheckEnabled() {
        return config.optBoolean("age_check", true);
    }

    /** The floating assist ball: on unless the server turns it off. */
    public boolean isBallEnabled() {
        return config.optBoolean("ball_enabled", true);
    }

    /** The ball measures and shows the network delay: on unless the server turns it off. */
    public boolean isPingEnabled() {
        return config.optBoolean("ping_enabled", true);
    }

    /** Where the delay is measured to; by default the operate API's host. */
    public String getPingAddress() {
        // Follows ApiUrls.BASE, so the operate.api.base property also moves the default ping
        // target.
        return config.optString("ping_address", ApiUrls.BASE);
    }

    /** The ball's names of the fluent and normal thresholds. */
    public int getPingGoodLimit() {
        // Same values as getPingFluentThreshold and getPingNormalThreshold: 100 and 200 when the
        // server sends none.
        return getPingFluentThreshold();
    }

    public int getPingNormalLimit() {
        return getPingNormalThreshold();
    }

    public String getGameId() {
        return config.optString("game_id", "");
    }

    public String getGameKey() {
        // Read from the OperateCenter's config, not from the server's, so update never changes it.
        return OperateCenter.getInstance().getConfig().getGameKey();
    }

    public String getAppKey() {
        return config.optString("app_key", "");
    }

    public String getGameUnion() {
        return config.optString("game_union", "");
    }

    public String getGameName() {
        return config.optString("game_name", "");
    }

    public String getClientId() {
        return config.optString("client_id", "");
    }

    public String getChannel() {
        return config.optString("channel", "");
    }

    public String getForumsId() {
        return config.optString("forums_id", "");
    }

    public String getCircleId() {
        return config.optString("circle_id", "");
    }

    public boolean hasForum() {
        // An empty id and "0" both mean no forum: "0" gives false, "12" gives true.
        return !getForumsId().isEmpty() && !"0".equals(getForumsId());
    }

    /** Whether requests and the game use the account's suid instead of its uid. */
    public boolean isSuidRequired() {
        // Off unless the server sends suid true; isSuidEnabled and useSuid read this same key.
        return config.optBoolean("suid", false);
    }

    public boolean isSuidEnabled() {
        return isSuidRequired();
    }

    public boolean useSuid() {
        return isSuidRequired();
    }

    public boolean isTempUserEnabled() {
        return config.optBoolean("temp_user", false);
    }

    public String getServiceQq() {
        return config.optString("service_qq", "");
    }

    public String getQqFallbackUrl() {
        return config.optString("qq_fallback_url", "");
    }

    public String getDownloadUrl() {
        return config.optString("download_url", "");
    }

    public String getCircleAction() {
        return config.optString("circle_action", "");
    }

    public String getCircleUrl() {
        return config.optString("circle_url", "");
    }

    public String getGiftAction() {
        return config.optString("gift_action", "");
    }

    public String getGiftUrl() {
        return config.optString("gift_url", "");
    }

    public String getStrategyAction() {
        return config.optString("strategy_action", "");
    }

    public String getStrategyUrl() {
        return config.optString("strategy_url", "");
    }

    // ---- the user center

    public boolean isShareEnabled() {
        return config.optBoolean("share", false);
    }

    /** The player's customer-service level (0 common). */
    public int getServiceType() {
        return config.optInt("service_type", 0);
    }

    public boolean isServiceEnabled() {
        return config.optBoolean("service", false);
    }

    public boolean isCommonServiceEnabled() {
        // Same key as isServiceEnabled.
        return isServiceEnabled();
    }

    public boolean isPingShown() {
        return config.optBoolean("ping_shown", false);
    }

    public int getPingFluentThreshold() {
        return config.optInt("ping_fluent", 100);
    }

    public int getPingNormalThreshold() {
        return config.optInt("ping_normal", 200);
    }

    /** The game center (game box) app's download page. */
    public String getGameCenterUrl() {
        // Falls back to download_url, and from there to an empty string when neither key is set.
        return config.optString("game_box_url", getDownloadUrl());
    }
}
