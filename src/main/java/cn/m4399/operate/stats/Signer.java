package cn.m4399.operate.stats;

import cn.m4399.recharge.thirdparty.http.RequestParams;

public class Signer {
    /**
     * Only forwards to RequestSigner, so signing through either class gives the same result.
     */
    public static RequestParams sign(RequestParams params, String url) {
        return RequestSigner.sign(params, url);
    }
}
