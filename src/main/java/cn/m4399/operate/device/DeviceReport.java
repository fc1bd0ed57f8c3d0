/*
 * Gathers device, user and network details, each set through a setter, and renders them in
 * toString() as a hand-built JSON-style string. The scalar fields always appear, as the text null
 * when unset. The current network, the Wi-Fi list and the application list appear only when
 * present; the two lists must also be non-empty.
 */
package cn.m4399.operate.device;

import java.util.List;

public class DeviceReport {
    private String uid;
    private String imsi;
    private String mac;
    private String androidId;
    private String model;
    private String systemVersion;
    private String udid;

    private String gameKey;
    private NetInfo currentNet;
    private List<WifiInfo> wifiInfos;
    private List<AppInfo> applications;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public void setCurrentNet(NetInfo currentNet) {
        this.currentNet = currentNet;
    }

    public void setWifiInfos(List<WifiInfo> wifiInfos) {
        this.wifiInfos = wifiInfos;
    }

    public void setApplications(List<AppInfo> applications) {
        this.applications = applications;
    }

    @Override
    public String toString() {
        // Key order is fixed: uid, udid, gameKey, mac, imsi, androidId, model, systemVersion, then
        // the optional blocks. Each optional block starts with its own comma, because
        // systemVersion closes the mandatory part without one.
        final StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append("\"uid\":\"" + uid + "\",")
                .append("\"udid\":\"" + udid + "\",")
                .append("\"gameKey\":\"" + gameKey + "\",")
                .append("\"mac\":\"" + mac + "\",")
                .append("\"imsi\":\"" + imsi + "\",")
                .append("\"androidId\":\"" + androidId + "\",")
                .append("\"model\":\"" + model + "\",")
                .append("\"systemVersion\":\"" + systemVersion + "\"");

        if (currentNet != null) {
            sb.append(",\"currentNet\":{")
                    .append("\"type\":\"" + currentNet.getType() + "\",")
                    .append("\"name\":" + currentNet.getName() + "")
                    .append("}");
        }

        // Every entry but the last closes with "}," and the last with "}". Two access points
        // therefore yield [{...},{...}] with no trailing comma. level is written inside quotes, as
        // a string.
        if (wifiInfos != null && wifiInfos.size() > 0) {
            sb.append(",\"wifiInfos\":[");
            for(int i = 0; i < wifiInfos.size(); i++) {
                sb.append("{")
                        .append("\"ssid\":\"" + wifiInfos.get(i).getSsid() + "\",")
                        .append("\"bssid\":\"" + wifiInfos.get(i).getBssid() + "\",")
                        .append("\"level\":\"" + wifiInfos.get(i).getLevel() + (i < wifiInfos.size() - 1 ? "\"}," : "\"}"));
            }
            sb.append("]");
        }

        // Uses the same comma rule as the Wi-Fi list, emitting one object per application.
        if (applications != null && applications.size() > 0) {
            sb.append(",\"applications\":[");
            for(int i = 0; i < applications.size(); i++) {
                sb.append("{")
                        .append("\"appName\":\"" + applications.get(i).getAppName() + "\",")
                        .append("\"appPkg\":\"" + applications.get(i) + (i < applications.size() - 1 ? "\"}," : "\"}"));
            }
            sb.append("]");
        }
        // Closes the top-level object opened at the start of the method.
        sb.append("}");
        return sb.toString();
    }
}
