package cn.m4399.operate.control.anti;

import org.json.JSONObject;

/**
 * A link of an anti-addiction popup or bubble: a game-hub post, or else a web page.
 */
public class RouterInfo {
    private final String text;
    private final String url;
    private final int postId;
    private final int forumId;

    RouterInfo(JSONObject json) {
        // A null object reads as an empty one: the texts become empty strings and the ids 0, so no
        // getter returns null.
        json = json == null ? new JSONObject() : json;
        text = json.optString("text");
        url = json.optString("url");
        postId = json.optInt("post_id");
        forumId = json.optInt("forum_id");
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getTarget() {
        return getUrl();
    }

    public int getPostId() {
        return postId;
    }

    public int getForumId() {
        return forumId;
    }
}
