package cn.m4399.operate.device;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A post of the game circle (a dynamic or a question): id, title, description and whether it is
 * new to the player.
 */
public class ForumItem {
    private final int id;
    private final String title;
    private final String desc;
    private boolean isNew;

    ForumItem(JSONObject json) {
        // optInt and optString give 0 and "" for a missing key, so a sparse entry still parses.
        id = json.optInt("id");
        title = json.optString("title");
        desc = json.optString("desc");
        // Only the value 1 counts as new; a missing key or any other number reads as not new.
        isNew = json.optInt("is_new") == 1;
    }

    /** Every entry of the array; none for a missing array. */
    public static List<ForumItem> parseList(JSONArray array) {
        List<ForumItem> list = new ArrayList<>();
        // The null check runs on every pass, so a null array never reaches length() and the result
        // is never null.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new ForumItem(array.optJSONObject(i)));
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * The only field that can change after parsing.
     */
    public void setNewFlag(boolean isNew) {
        this.isNew = isNew;
    }
}
