package cn.m4399.operate.screenshot;

/**
 * The image to share: the last screenshot seen, or the image the player picked.
 */
public class ScreenshotPath {
    /**
     * Static, so there is one path for the whole process; null until set.
     */
    private static String path;

    public static String getPath() {
        return path;
    }

    public static void setPath(String path) {
        ScreenshotPath.path = path;
    }
}
