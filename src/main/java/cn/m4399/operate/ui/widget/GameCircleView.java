/*
 * Shows a game-circle section with a clickable title and two lists, one built from the
 * "forums_list" array and one from the "qa_list" array of a JSON object. showCircle parses the
 * data, creates both adapters and attaches each only to a non-empty list, then shows the section
 * only if setCircleInfo has supplied a name. updateData later reparses the data and pushes the new
 * lists into the adapters. Tapping a row clears its new mark, reports a stats event, opens the
 * post, and records the click with a signed request; tapping the title shows the circle's name and
 * description in a dialog.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.device.BannerInfo;
import cn.m4399.operate.device.ForumItem;
import cn.m4399.operate.control.accountcenter.AccountHelper;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.EventStats;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.stats.Signer;
import cn.m4399.operate.ui.fragment.DialogHelper.DialogBuilder;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;
import sdk.net.http.client.HttpClientImpl;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GameCircleView extends LinearLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public LinearLayout circleTitle;
    private View rootView;
    private ListView4ScrollView dynamicList;
    private ListView4ScrollView questionList;
    /**
     * Hold the lists last parsed by setData. The adapters draw these lists, and onItemClick
     * indexes them by row position.
     */
    private List<ForumItem> forumItems;
    private List<ForumItem> questionItems;
    /**
     * Set by setCircleInfo. An empty name hides the whole view in showCircle, and when name and
     * description are both empty the title dialog is not shown.
     */
    private String circleName;
    private String circleDesc;
    private BaseCircleAdapter dynamicAdapter;
    private BaseCircleAdapter questionAdapter;

    /**
     * Views are looked up before bindClicks attaches listeners to them. The lists stay empty until
     * showCircle runs.
     */
    public GameCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        bindClicks();
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayout("m4399_ope_game_circle"), this);
        dynamicList = (ListView4ScrollView) rootView.findViewById(ResourceUtils.getId("dynamic_lv"));
        questionList = (ListView4ScrollView) rootView.findViewById(ResourceUtils.getId("question_lv"));
        circleTitle = (LinearLayout) rootView.findViewById(ResourceUtils.getId("circle_title"));
    }

    /**
     * Does nothing until showCircle has created the adapter. After that it swaps in the current
     * list and redraws.
     */
    private void refreshQuestions() {
        if (questionAdapter != null) {
            questionAdapter.setItems(questionItems);
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces both lists on each call. The adapters keep the old lists until the refresh methods
     * hand them the new ones.
     */
    private void setData(JSONObject data) {
        forumItems = ForumItem.parseList(data.optJSONArray("forums_list"));
        questionItems = ForumItem.parseList(data.optJSONArray("qa_list"));
    }

    /**
     * If called before showCircle, it only stores the lists, because the refresh methods skip null
     * adapters. It never attaches an adapter to a list, so a list left without one in showCircle
     * still has none afterwards.
     */
    public void updateData(JSONObject data) {
        setData(data);
        refreshDynamics();
        refreshQuestions();
    }

    @Override
    public void onClick(View view) {
        // Nothing is shown when both name and description are empty. Either one alone is enough to
        // open the dialog.
        if (view.getId() == ResourceUtils.getId("circle_title")) {
            if (TextUtils.isEmpty(circleName) && TextUtils.isEmpty(circleDesc)) {
                return;
            }
            new DialogBuilder(getContext()).setTitle(circleName)
                    .setSubtitle(circleDesc)
                    .setHeader(ResourceUtils.getString("m4399_ope_index_game_circle"))
                    .setIcon(ResourceUtils.getDrawable("m4399_ope_dialog_img_game_circle"))
                    .setMessage(ResourceUtils.getString("m4399_ope_pop_game_circle_msg"))
                    .setMessageSize(29)
                    .show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the same list the adapter draws, so the clicked item is read
        // straight from it. Each list reports its own event, 33 or 34. The new flag is cleared and
        // the list redrawn before the item is opened, so the dot is gone when the user returns.
        if (parent.getId() == ResourceUtils.getId("dynamic_lv")) {
            EventStats.reportEvent(33);
            forumItems.get(position).setNewFlag(false);
            refreshDynamics();
            openItem(forumItems.get(position));
        } else if (parent.getId() == ResourceUtils.getId("question_lv")) {
            EventStats.reportEvent(34);
            questionItems.get(position).setNewFlag(false);
            refreshQuestions();
            openItem(questionItems.get(position));
        }
    }

    /**
     * Must run before showCircle for its visibility check to see the name.
     */
    public void setCircleInfo(BannerInfo info) {
        circleName = info.getName();
        circleDesc = info.getDesc();
    }

    private void refreshDynamics() {
        if (dynamicAdapter != null) {
            dynamicAdapter.setItems(forumItems);
            dynamicAdapter.notifyDataSetChanged();
        }
    }

    private void openItem(ForumItem forumItem) {
        // When AccountHelper reports the router action can be handled, the post opens through it
        // with the post id, and the game id is passed as the forum id. Otherwise the item is shown
        // in a dialog.
        if (AccountHelper.canHandleIntent("com.m4399.gamecenter.action.ROUTER")) {
            Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");
            intent.putExtra("routerUrl", "gamehub/post_detail");
            intent.putExtra("intent.extra.gamehub.post.id", forumItem.getId());
            intent.putExtra("intent.extra.gamehub.forums.id", NetworkUtils.parseInt(SdkContext.get().getGameInfo().getGameId(), 0 ));
            getContext().startActivity(intent);
        } else {
            showItemDialog(forumItem);
        }

        // The click is recorded whichever way the item was opened. The signed GET carries the user
        // id and the item id, and every outcome is only logged.
        AsyncHttpClient client = new HttpClientImpl();
        RequestParams param = new RequestParams();
        param.put("uid", SdkContext.get().getAccount().getUid());
        param.put("forum_id", forumItem.getId() + "");
        client.get(ApiUrls.recordUrl, Signer.sign(param, ApiUrls.recordUrl), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.info("record item click dynamic or question failure");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.info("record item click dynamic or question failure");
            }

            // A successful HTTP response alone is not enough: the body's code field must be 200
            // for the success message to be logged.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optInt("code") == 200) {
                    Logger.info("record item click dynamic or question successfully");
                } else {
                    Logger.info("record item click dynamic or question failure");
                }
            }
        });
    }

    /**
     * Title clicks go to onClick, and row clicks from both lists go to onItemClick, which tells
     * the lists apart by view id.
     */
    private void bindClicks() {
        circleTitle.setOnClickListener(this);
        dynamicList.setOnItemClickListener(this);
        questionList.setOnItemClickListener(this);
    }

    /**
     * Creates both adapters anew on each call. A list whose items are empty gets no adapter, so it
     * shows no rows.
     */
    public void showCircle(JSONObject data) {
        setData(data);
        dynamicAdapter = new DynamicAdapter(forumItems);
        questionAdapter = new QuestionAdapter(questionItems);
        if (!forumItems.isEmpty()) {
            dynamicList.setAdapter(dynamicAdapter);
        }
        if (!questionItems.isEmpty()) {
            questionList.setAdapter(questionAdapter);
        }

        setVisibility(TextUtils.isEmpty(circleName) ? GONE : VISIBLE);
    }

    /**
     * Used when no router handler exists. It shows the item description under the game-circle
     * header.
     */
    private void showItemDialog(ForumItem forumItem) {
        DialogBuilder builder = new DialogBuilder(getContext());
        builder.setSubtitle(forumItem.getDesc())
                .setHeader(ResourceUtils.getString("m4399_ope_index_game_circle"))
                .setIcon(ResourceUtils.getDrawable("m4399_ope_dialog_img_game_circle"))
                .setMessage(ResourceUtils.getString("m4399_ope_pop_game_circle_msg")).show();
    }

    /**
     * Shared row drawing for both lists; subclasses supply only the label background and text. The
     * adapter holds a reference to the list passed in, so notifyDataSetChanged shows whatever that
     * list holds at the time.
     */
    private abstract class BaseCircleAdapter extends BaseAdapter {

        private List<ForumItem> items;

        public BaseCircleAdapter(List<ForumItem> items) {
            this.items = items;
        }

        protected void setItems(List<ForumItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself rather than the ForumItem. onItemClick reads items from the
         * outer lists instead.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Each row shows the item title, a dot while the item is flagged new, and the label given
         * by the subclass.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ForumItem forumItem = items.get(position);
            View view = LayoutInflater.from(getContext()).inflate(
                    ResourceUtils.getLayout("m4399_ope_dynamic_question_item"), null);
            TextView label = (TextView) view.findViewById(ResourceUtils.getId("label_tv"));
            TextView title = (TextView) view.findViewById(ResourceUtils.getId("title_tv"));
            LinearLayout dot = (LinearLayout) view.findViewById(ResourceUtils.getId("index_circle_dot"));
            if (forumItem.isNew()) {
                dot.setVisibility(VISIBLE);
            } else {
                dot.setVisibility(GONE);
            }
            title.setText(forumItem.getTitle());
            label.setBackgroundResource(getLabelBackground());
            label.setText(getLabelText());
            return view;
        }

        protected abstract int getLabelBackground();

        protected abstract String getLabelText();
    }

    /**
     * Draws the rows of the qa_list data with the 问 label.
     */
    private class QuestionAdapter extends BaseCircleAdapter {

        public QuestionAdapter(List<ForumItem> items) {
            super(items);
        }

        @Override
        protected int getLabelBackground() {
            return ResourceUtils.getDrawable("m4399_ope_dynamic_item_label_bg");
        }

        @Override
        protected String getLabelText() {
            return "问";
        }
    }

    /**
     * Draws the rows of the forums_list data with the 荐 label.
     */
    public class DynamicAdapter extends BaseCircleAdapter {

        public DynamicAdapter(List<ForumItem> items) {
            super(items);
        }

        @Override
        protected int getLabelBackground() {
            return ResourceUtils.getDrawable("m4399_ope_question_item_label_bg");
        }

        @Override
        protected String getLabelText() {
            return "荐";
        }
    }
}
