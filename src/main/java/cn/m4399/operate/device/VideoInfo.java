package cn.m4399.operate.device;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A video of the home page: its title and page.
 */
public class VideoInfo {
    private final String title;
    private final String url;

    VideoInfo(JSONObject json) {
        // Missing keys read as empty strings.
        title = json.optString("title");
        url = json.optString("url");
    }

    /** At most max entries of the array; none for a missing array. */
    public static List<VideoInfo> parseList(JSONArray array, int max) {
        List<VideoInfo> list = new ArrayList<>();
        // The size check stops the loop once max entries are in; a max of 0 or less gives an empty
        // list.
        for (int i = 0; array != null && i < array.length() && list.size() < max; i++) {
            list.add(new VideoInfo(array.optJSONObject(i)));
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
