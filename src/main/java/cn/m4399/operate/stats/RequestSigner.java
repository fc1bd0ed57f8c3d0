package cn.m4399.operate.stats;

import cn.m4399.operate.OperateCenter;
import cn.m4399.recharge.thirdparty.http.RequestParams;

/**
 * Adds to a request the game key and the time it is sent, so the server can tell whose request
 * it is.
 */
public class RequestSigner {
    public static RequestParams sign(RequestParams params, String url) {
        params.put("game_key", OperateCenter.getInstance().getConfig().getGameKey());
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }
}
