package cn.m4399.operate.control.syncuser;

import org.json.JSONObject;

/**
 * Reads the server's sync-dialog config ("config" beside the proposed "user").
 */
public class SyncConfigParser {
    public SyncUserInfo parse(JSONObject config) {
        // Missing keys give empty strings. The button is null unless "confirm_button" is an
        // object. config itself must not be null.
        SyncUserInfo info = new SyncUserInfo();
        info.title = config.optString("title", "");
        info.content = config.optString("content", "");
        info.account = config.optString("account", "");
        info.nick = config.optString("nick", "");
        JSONObject button = config.optJSONObject("confirm_button");
        info.confirmButton = button == null ? null : new SyncUserInfo.Button(button.optString("text", ""));
        return info;
    }
}
