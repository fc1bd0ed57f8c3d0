package cn.m4399.operate.device;

import org.json.JSONObject;

/**
 * The home page's configuration from the index answer: the game circle (name, description, its
 * game-center action and page), the strategy entry, the gift and site links, and the pages with
 * more videos and more games.
 */
public class BannerInfo {
    private final JSONObject circle;
    private final JSONObject strategy;
    private final JSONObject data;

    public BannerInfo(JSONObject data) {
        this.data = data;
        // data must not be null. A missing circle or strategy becomes an empty object, so their
        // getters return empty strings, never null.
        JSONObject circleJson = data.optJSONObject("circle");
        JSONObject strategyJson = data.optJSONObject("strategy");
        circle = circleJson != null ? circleJson : new JSONObject();
        strategy = strategyJson != null ? strategyJson : new JSONObject();
    }

    public String getName() {
        return circle.optString("name");
    }

    public String getDesc() {
        return circle.optString("desc");
    }

    public String getCircleAction() {
        return circle.optString("action");
    }

    public String getCircleUrl() {
        return circle.optString("url");
    }

    public String getStrategyAction() {
        return strategy.optString("action");
    }

    public String getStrategyUrl() {
        return strategy.optString("url");
    }

    /**
     * The gift, site and "more" links are read from data itself, beside circle and strategy; a
     * missing key gives an empty string.
     */
    public String getGiftUrl() {
        return data.optString("gift_url");
    }

    public String getGiftTitle() {
        return data.optString("gift_title");
    }

    public String getSiteUrl() {
        return data.optString("site_url");
    }

    public String getMoreVideosUrl() {
        return data.optString("more_videos_url");
    }

    public String getMoreGamesUrl() {
        return data.optString("more_games_url");
    }
}
