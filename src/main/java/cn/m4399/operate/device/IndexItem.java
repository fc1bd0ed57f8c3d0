package cn.m4399.operate.device;

/**
 * An entry of a grid: the name of its title string and the name of its icon.
 */
public class IndexItem {
    private final String key;
    private final String icon;

    /**
     * Both values are kept as given, without checks; either may be null.
     */
    public IndexItem(String key, String icon) {
        this.key = key;
        this.icon = icon;
    }

    public String getKey() {
        return key;
    }

    public String getIcon() {
        return icon;
    }
}
