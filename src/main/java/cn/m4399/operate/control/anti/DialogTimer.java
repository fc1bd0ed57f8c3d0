package cn.m4399.operate.control.anti;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The countdown plan: the seconds left at which a bubble is shown, and the bubble of each.
 */
public class DialogTimer {
    private final List<Integer> tips = new ArrayList<>();
    private final JSONObject bubbles;

    DialogTimer(JSONObject json) {
        JSONArray array = json.optJSONArray("tips");
        // Entries keep the answer's order, and a non-number entry reads as 0.
        for (int i = 0; array != null && i < array.length(); i++) {
            tips.add(array.optInt(i));
        }
        // Bubbles are keyed by the tip's seconds as a string: tip 30 reads bubbles["30"].
        bubbles = json.optJSONObject("bubbles") == null ? new JSONObject() : json.optJSONObject("bubbles");
    }

    static DialogTimer parse(JSONObject json) {
        return json == null ? null : new DialogTimer(json);
    }

    public List<Integer> getTips() {
        return tips;
    }

    /**
     * This returns null when no bubble is given for that tip.
     */
    public BubbleInfo getBubble(int tip) {
        return BubbleInfo.parse(bubbles.optJSONObject(String.valueOf(tip)));
    }
}
