package cn.m4399.operate.device;

import org.json.JSONObject;

/**
 * The network the device is on: its type ("WIFI", "MOBILE"...) and its name.
 */
public class NetInfo {
    private final String type;
    private final String name;

    public NetInfo(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    /** The name as a JSON string, quotes included. */
    public String getName() {
        // Quoted on every call; a null name gives the empty JSON string "" (two quote marks), not
        // null.
        return JSONObject.quote(name);
    }
}
