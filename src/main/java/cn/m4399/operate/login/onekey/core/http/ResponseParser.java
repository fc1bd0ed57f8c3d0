package cn.m4399.operate.login.onekey.core.http;

import org.json.JSONObject;

/**
 * Says whether a response succeeded, and reads its "result" object into itself.
 */
public interface ResponseParser {
    boolean isSuccess(int statusCode, JSONObject result);

    /**
     * Fills the parser itself from the result object; nothing is returned.
     */
    void parseResponse(JSONObject result);
}
