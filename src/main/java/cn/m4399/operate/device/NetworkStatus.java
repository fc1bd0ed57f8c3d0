package cn.m4399.operate.device;

/**
 * What the server's news check found: the page that shows the news.
 */
public class NetworkStatus {
    private final String url;

    /**
     * The url is kept as given; null is not checked.
     */
    public NetworkStatus(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
