package cn.m4399.operate.device;

/**
 * A Wi-Fi network the device sees.
 */
public class WifiInfo {
    private final String ssid;
    private final String bssid;
    private final int level;

    /**
     * All values are stored as given; none is checked or normalised, level included.
     */
    public WifiInfo(String ssid, String bssid, int level) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.level = level;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public int getLevel() {
        return level;
    }
}
