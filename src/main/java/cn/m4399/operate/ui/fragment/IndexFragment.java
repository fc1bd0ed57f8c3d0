/*
 * Builds the user-center home page: on first view creation it inflates the layout, wires the
 * header, navigation bar and share buttons, then posts one request to the index API and, on
 * success, fills the feature grid, video grid, recommended-games grid, banner and circle panel
 * from the returned JSON. Going offline or a failed request swaps this fragment for a
 * NetworkFragment that holds a reference back to this instance, so a successful retry puts the
 * same object back in the container. On that return, rootView and dataLoaded decide whether
 * onCreateView reuses the filled view or inflates and fetches again. Click listeners are attached
 * only after data binding, because several handlers read configInfo, which exists only once a
 * response has been parsed.
 */
package cn.m4399.operate.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.control.accountcenter.AccountHelper;
import cn.m4399.operate.device.BannerInfo;
import cn.m4399.operate.device.IndexItem;
import cn.m4399.operate.device.RecommendInfo;
import cn.m4399.operate.device.VideoInfo;
import cn.m4399.operate.screenshot.ScreenshotPath;
import cn.m4399.operate.screenshot.ShareDialog;
import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.stats.DataRequester;
import cn.m4399.operate.stats.EventStats;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.progress.ProgressHelper;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.operate.ui.widget.GameAdapter;
import cn.m4399.operate.ui.widget.GameCircleView;
import cn.m4399.operate.ui.widget.GridView4ScrollView;
import cn.m4399.operate.ui.widget.HeadInfoView;
import cn.m4399.operate.ui.widget.IndexAdapter;
import cn.m4399.operate.ui.widget.VideoAdapter;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.recharge.utils.common.DeviceUtils;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

import app.core.result.OperateResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        UserCenterActivity.PageController, UserCenterActivity.Refreshable {
    private View rootView;                           // fragment界面的根view
    private ImageView shareButton;                // 分享按钮
    private LinearLayout dynamicLayout;         // 动态按钮
    private GridView4ScrollView indexGrid;        // 常用功能
    private LinearLayout moreVideoLayout;      // 更多视频
    private LinearLayout moreGameLayout;        // 更多游戏
    private RelativeLayout videoContainer;       // 视频显示的容器
    private RelativeLayout gameContainer;        // 游戏显示的容器
    private GridView4ScrollView videoGrid;        // 视频的GridView
    private GridView4ScrollView gameGrid;        // 游戏的GridView
    private TextView recommendReasonText;    // 推荐语句
    private IndexAdapter indexAdapter;
    private VideoAdapter videoAdapter;
    private GameAdapter gameAdapter;
    private HeadInfoView headInfoView;         // 头部信息
    private GameCircleView circleView;        // 游戏圈

    /**
     * Null until the first successful bindData; the "more" buttons and the circle and strategy
     * items dereference it, which is why their listeners are attached only after it is set.
     */
    private BannerInfo configInfo;                         // 从网络数据中解析的配置信息
    /**
     * Rebuilt by initIndexGrid; its order is the grid's position order, and onIndexItemClick looks
     * items up by that position.
     */
    private List<IndexItem> indexItems = new ArrayList<>();  // 功能扩展视图的显示内容
    /**
     * Replaced wholesale by bindVideos and handed to the adapter with setData, so onItemClick's
     * position lookup reads the same list the grid shows.
     */
    private List<VideoInfo> videoList = new ArrayList<>();
    private List<RecommendInfo> gameList = new ArrayList<>();
    /**
     * Created in initHeadInfo and shared with headInfoView; the index fetch callback advances it
     * once per response, and the Refreshable callbacks at the end drive it directly.
     */
    private ProgressHelper loadingController;

    /**
     * Cleared before each index fetch and set only on result code 0; onCreateView reuses rootView
     * only while this is true.
     */
    private boolean dataLoaded;

    /**
     * Called only from bindData, so until a response is bound, taps on these views and grids do
     * nothing.
     */
    private void bindClickListeners() {
        moreVideoLayout.setOnClickListener(this);
        moreGameLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        dynamicLayout.setOnClickListener(this);
        indexGrid.setOnItemClickListener(this);
        videoGrid.setOnItemClickListener(this);
        gameGrid.setOnItemClickListener(this);
    }

    private void openCouponList() {
        // 打开礼券列表
        AccountHelper.replaceFragment(getActivity(), new CouponListFragment());
    }

    /**
     * Resolves the help link asynchronously and opens it in a type 15 dialog; an expired activity
     * stops the request before it is sent.
     */
    private void openProblems() {
        if (ActivityChecker.finishIfExpired(getActivity())) {
            return;
        }
        AccountHelper.requestLink(getActivity(), ApiUrls.LINK_API, ApiUrls.LINK_PARAM, new AccountHelper.LinkCallback() {
            @Override
            public void onLinkResolved(String linkInfo, String backupUrl) {
                new DialogHelper.DialogBuilder(getActivity())
                        .setType(15)
                        .setUrl(linkInfo)
                        .setTitle(ResourceUtils.getString("m4399_ope_common_problems")) // 常见问题
                        .show();
            }
        });
    }

    /**
     * Same link lookup as openProblems, but the dialog is type 16 and the query ?tab=question is
     * appended, so a resolved link L is opened as L?tab=question.
     */
    private void openFeedback() {
        if (ActivityChecker.finishIfExpired(getActivity())) {
            return;
        }
        AccountHelper.requestLink(getActivity(), ApiUrls.LINK_API, ApiUrls.LINK_PARAM, new AccountHelper.LinkCallback() {
            @Override
            public void onLinkResolved(String linkInfo, String backupUrl) {
                new DialogHelper.DialogBuilder(getActivity())
                        .setType(16)
                        .setUrl(linkInfo + "?tab=question")
                        .setTitle(ResourceUtils.getString("m4399_ope_feedback")) // 我要吐槽
                        .show();
            }
        });
    }

    /**
     * 初始化功能扩展视图
     */
    private void initIndexGrid() {
        // Builds three to five items: game circle only when the config has a circle action,
        // strategy only when it has a strategy action, then coupon, problems and feedback in every
        // case.
        indexGrid = (GridView4ScrollView) rootView.findViewById(ResourceUtils.getId("index_gv"));
        // A new list per call, so binding a second response does not duplicate entries in the
        // grid.
        indexItems = new ArrayList<>();
        if (!TextUtils.isEmpty(configInfo.getCircleAction())) {
            indexItems.add(new IndexItem("m4399_ope_pop_circle", "m4399_ope_game_circle")); // 游戏圈、游戏圈
        } else {
            // With no circle action the circle panel's title is hidden as well as the grid entry.
            circleView.circleTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(configInfo.getStrategyAction())) {
            indexItems.add(new IndexItem("m4399_ope_strategy", "m4399_ope_strategy"));
        }
        indexItems.add(new IndexItem("m4399_ope_usercenter_coupon_center", "m4399_ope_coupon"));
        indexItems.add(new IndexItem("m4399_ope_common_problems", "m4399_ope_problem"));
        indexItems.add(new IndexItem("m4399_ope_feedback", "m4399_ope_complaint"));
        indexAdapter = new IndexAdapter(getActivity(), indexItems);
        indexGrid.setAdapter(indexAdapter);
        // Portrait always uses 3 columns; otherwise every item gets its own column, e.g. both
        // optional items present in landscape gives 5 columns in one row, while portrait gives 3
        // columns and 2 rows.
        indexGrid.setNumColumns(isPortrait() ? 3 : indexItems.size());
    }

    private void initHeadInfo() {
        // Must run before initGridViews, whose fetch callback calls advance on this controller.
        loadingController = new ProgressHelper(rootView, 3);
        headInfoView = (HeadInfoView) rootView.findViewById(ResourceUtils.getId("head_info_view"));
        headInfoView.setPgController(loadingController);
    }

    private void initNavView() {
        CommonNavView nav = (CommonNavView) rootView.findViewById(ResourceUtils.getId("index_nav"));
        nav.setLeftText(ResourceUtils.getString("m4399_ope_index_title"));
        // 导航栏按钮的点击回调
        nav.setINavListener(new CommonNavView.INavListener() {
            @Override
            public void onLeftClick() {
                // The exit handler is notified even when the activity is already gone.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                SdkContext.getInstance().getExitHandler().onExit();
            }

            @Override
            public void onRightClick() {
                // The event is reported before the expiry check, so it counts even when no dialog
                // follows; prepareSwitch runs before the switch dialog is shown.
                EventStats.reportEvent(7);
                if (ActivityChecker.finishIfExpired(getActivity())) {
                    return;
                }
                SdkContext.getInstance().getUserManager().prepareSwitch();
                // 切换账号的提示
                new DialogHelper.DialogBuilder(getActivity())
                        .setUserSwitch(true)
                        .setImage(ResourceUtils.getDrawable("m4399_ope_dialog_img_user_account"))
                        .setMessage(ResourceUtils.getString("m4399_ope_pop_user_center_msg"))
                        .setAction("com.m4399.gamecenter.action.SWITCH_USER")
                        .show();
            }
        });
    }

    private void initShareAndDynamic() {
        shareButton = (ImageView) rootView.findViewById(ResourceUtils.getId("index_share"));
        // The share button and the dynamic entry both follow the same share setting.
        shareButton.setVisibility(SdkContext.getInstance().getSettings().isShareEnabled() ? View.VISIBLE : View.GONE);
        dynamicLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId("index_dynamic"));
        dynamicLayout.setVisibility(SdkContext.getInstance().getSettings().isShareEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Guards asynchronous callbacks that can arrive after the user has left; such results are
     * logged and dropped.
     */
    private boolean isActivityFinished() {
        if (getActivity() == null || getActivity().isFinishing()) {
            Logger.log("IndexFragment's activity is finished!");
            return true;
        }
        return false;

    }

    /**
     * Only the two portrait constants count as portrait; landscape, sensor or unspecified
     * orientations all take the landscape column and list sizes.
     */
    private boolean isPortrait() {
        return OperateCenter.getInstance().getConfig().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || OperateCenter.getInstance().getConfig().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    /**
     * Adapters are bound to the current, initially empty, lists before the request so the grids
     * exist when data arrives.
     */
    private void initGridViews() {
        videoAdapter = new VideoAdapter(getActivity(), videoList);
        videoGrid.setAdapter(videoAdapter);
        gameAdapter = new GameAdapter(getActivity(), gameList);
        gameGrid.setAdapter(gameAdapter);

        // 读取数据
        if (!DeviceUtils.isNetworkAvailable(getActivity())) {
            // Offline: no request is sent and the page is replaced at once with the connection
            // error (type 1).
            showNetworkError(this, 1);
            return;
        }
        dataLoaded = false;
        DataRequester fetchRequester = new DataRequester(getActivity(), new DataRequester.ResultCallback() {

            @Override
            public void onResult(OperateResult result) {
                if (isActivityFinished()) {
                    return;
                }

                // Advanced for every response that reaches here, failures included, before the
                // code is examined.
                loadingController.advance();
                // Code 0 binds data, 5 shows the exception page (type 2), 2 shows the connection
                // page (type 1); any other code only advances the progress.
                if (result.getCode() == 0) {
                    dataLoaded = true;
                    bindData(result.getData());
                } else if (result.getCode() == 5) {
                    showNetworkError(IndexFragment.this, 2);
                } else if (result.getCode() == 2) {
                    showNetworkError(IndexFragment.this, 1);
                }
            }

        });
        fetchRequester.postData(ApiUrls.INDEX_API, fetchRequester.buildFullParams());
    }

    /**
     * Dispatches on the clicked view's id; the two "more" branches read URLs from configInfo,
     * which is set by the time listeners are attached.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getId("index_more_video")) { // 更多视频
            if (!ActivityChecker.finishIfExpired(getActivity())) {
                new DialogHelper.DialogBuilder(getActivity())
                        .setType(18)
                        .setTitle(ResourceUtils.getString("m4399_ope_index_more_videos")) // 更多视频
                        .setUrl(configInfo.getMoreVideosUrl())
                        .show();
            }
        } else if (id == ResourceUtils.getId("index_more_game")) { // 更多游戏
            if (!ActivityChecker.finishIfExpired(getActivity())) {
                new DialogHelper.DialogBuilder(getActivity())
                        .setType(21)
                        .setTitle(ResourceUtils.getString("m4399_ope_index_more_games")) // 更多游戏
                        .setUrl(configInfo.getMoreGamesUrl())
                        .show();
            }
        } else if (id == ResourceUtils.getId("index_share")) { // 分享按钮
            EventStats.reportEvent(28);
            // The screenshot path is cleared before sharing; from Lollipop on this sets the
            // activity's pending flag and finishes it instead of showing the dialog, while older
            // versions open ShareDialog directly.
            ScreenshotPath.setPath(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UserCenterActivity.screenshotPending = true;
                getActivity().finish();
            } else {
                ShareDialog.show(getActivity(), true);
            }
        } else if (id == ResourceUtils.getId("index_dynamic")) {
            new DialogHelper.DialogBuilder(getActivity())
                    .setType(27)
                    .setAction("com.m4399.gamecenter.action.ZONE_TOPIC")
                    .setImage(ResourceUtils.getDrawable("m4399_ope_dialog_img_game_circle"))
                    .setMessage(ResourceUtils.getString("m4399_ope_pop_game_circle_msg"))
                    .show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // For an expired activity the base Fragment implementation is returned, which gives no
        // view.
        if (ActivityChecker.finishIfExpired(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // 数据已加载过时复用原有的界面
        if (rootView != null && dataLoaded) {
            return rootView;
        }

        rootView = inflater.inflate(ResourceUtils.getLayout("m4399_ope_fragment_personal_index"),
                container, false);
        videoGrid = (GridView4ScrollView) rootView.findViewById(ResourceUtils.getId("index_video_gv"));
        gameGrid = (GridView4ScrollView) rootView.findViewById(ResourceUtils.getId("index_game_gv"));
        recommendReasonText = (TextView) rootView.findViewById(ResourceUtils.getId("index_recommend_reason_tv"));
        moreVideoLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId("index_more_video"));
        moreGameLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId("index_more_game"));
        videoContainer = (RelativeLayout) rootView.findViewById(ResourceUtils.getId("index_video_re"));
        gameContainer = (RelativeLayout) rootView.findViewById(ResourceUtils.getId("index_game_re"));
        circleView = (GameCircleView) rootView.findViewById(ResourceUtils.getId("circle_view"));
        // The circle panel starts hidden.
        circleView.setVisibility(View.GONE);
        // initShareAndDynamic and initHeadInfo must precede initGridViews: the fetch callback and
        // bindData use loadingController, headInfoView and shareButton.
        initShareAndDynamic();
        initHeadInfo();
        initNavView();
        initGridViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the support Fragment's private child manager through reflection after the base
        // teardown; if that field is absent or inaccessible, teardown fails with a
        // RuntimeException.
        try {
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The position indexes videoList or gameList, the same lists the adapters received; videos
     * open in CustomWebActivity with url and title extras, games in a type 19 dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == ResourceUtils.getId("index_gv")) {
            onIndexItemClick(position);
        } else if (parent.getId() == ResourceUtils.getId("index_video_gv")) {
            EventStats.reportEvent(17);
            String linkUrl = videoList.get(position).getUrl();
            String title = videoList.get(position).getTitle();
            Intent intent = new Intent(getActivity(), CustomWebActivity.class);
            intent.putExtra("custom.web.url", linkUrl);
            intent.putExtra("custom.web.title", title);
            startActivity(intent);
        } else if (parent.getId() == ResourceUtils.getId("index_game_gv")) {
            String linkUrl = gameList.get(position).getUrl();
            String title = gameList.get(position).getTitle();
            new DialogHelper.DialogBuilder(getActivity())
                    .setType(19)
                    .setTitle(title)
                    .setUrl(linkUrl)
                    .show();
        }
    }

    private void bindVideos(JSONObject data) {
        // The JSON key is read exactly as spelled; 2 is passed to parseList in portrait and 4
        // otherwise, and an empty result hides the video section.
        JSONArray jsonArray = data.optJSONArray("vedio_list");
        videoList = VideoInfo.parseList(jsonArray, isPortrait() ? 2 : 4);
        videoAdapter.setData(videoList);
        videoContainer.setVisibility(videoList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 渲染页面数据
     *
     * @param data 网络数据
     */
    private void bindData(JSONObject data) {
        // A null payload binds nothing, so no click listeners are attached.
        if (data == null) {
            return;
        }

        // Must be assigned before initIndexGrid, the header banner and the circle panel, all of
        // which read it.
        configInfo = new BannerInfo(data);
        initIndexGrid();
        bindVideos(data);
        bindRecommend(data);
        headInfoView.showBanner(configInfo);
        circleView.setCircleInfo(configInfo);
        circleView.showCircle(data);

        // 所有功能绑定完成，再绑定点击事件
        bindClickListeners();
    }

    private void bindRecommend(JSONObject data) {
        JSONArray gamesArr = data.optJSONArray("recommend_list");
        // parseList receives 4 in portrait and 10 otherwise; a missing reason shows as empty text
        // because optString returns "" for an absent key, and an empty list hides the section.
        gameList = RecommendInfo.parseList(gamesArr, isPortrait() ? 4 : 10);
        gameAdapter.setData(gameList);
        recommendReasonText.setText(data.optString("recommend_reason"));
        gameContainer.setVisibility(gameList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Matches on the item key rather than on position, because the optional items shift positions:
     * with no circle or strategy action, position 0 is the coupon entry.
     */
    private void onIndexItemClick(int position) {
        IndexItem item = indexItems.get(position);
        if (item.getKey().equals("m4399_ope_usercenter_coupon_center")) { // 按标题来分组
            // The coupon event is reported even when the expiry check then stops the page from
            // opening.
            EventStats.reportEvent(12);
            // 礼券中心
            if (!ActivityChecker.finishIfExpired(getActivity())) {
                openCouponList();
            }
        } else if (item.getKey().equals("m4399_ope_common_problems")) {
            openProblems();
        } else if (item.getKey().equals("m4399_ope_feedback")) {
            openFeedback();
        } else if (item.getKey().equals("m4399_ope_pop_circle")) {
            new DialogHelper.DialogBuilder(getActivity())
                    .setType(13)
                    .setAction(configInfo.getCircleAction())
                    .setUrl(configInfo.getCircleUrl())
                    .setTitle(ResourceUtils.getString("m4399_ope_index_game_circle")) // 游戏圈
                    .setImage(ResourceUtils.getDrawable("m4399_ope_dialog_img_game_circle"))
                    .setMessage(ResourceUtils.getString("m4399_ope_pop_game_circle_msg"))
                    .show();
        } else if (item.getKey().equals("m4399_ope_strategy")) {
            new DialogHelper.DialogBuilder(getActivity())
                    .setType(14)
                    .setAction(configInfo.getStrategyAction())
                    .setUrl(configInfo.getStrategyUrl())
                    .setTitle(ResourceUtils.getString("m4399_ope_index_strategy")) //攻略
                    .setImage(ResourceUtils.getDrawable("m4399_ope_dialog_raiders"))
                    .setMessage(ResourceUtils.getString("m4399_ope_pop_user_raiders_msg"))
                    .show();
        }
    }

    /**
     * 显示网络异常的view
     *
     * @param fragment  切换的fragment
     * @param errorType 切换类型
     */
    public void showNetworkError(Fragment fragment, int errorType) {
        // Replaces the framelayout container with a NetworkFragment that stores the given fragment
        // to restore later; the arguments carry the error type, title and container id, and
        // commitAllowingStateLoss lets this run from an async callback after state is saved.
        FragmentTransaction trasection = getActivity().getSupportFragmentManager().beginTransaction();
        NetworkFragment networkFragment = new NetworkFragment();
        networkFragment.setContainerFragment(fragment);
        Bundle bundle = new Bundle();
        bundle.putInt("error_type", errorType);
        bundle.putString("nav_title", ResourceUtils.getString("m4399_ope_index_title"));
        bundle.putInt("container_id", ResourceUtils.getId("framelayout"));
        networkFragment.setArguments(bundle);
        trasection.replace(ResourceUtils.getId("framelayout"), networkFragment);
        trasection.commitAllowingStateLoss();
    }

    @Override
    public void refresh() {
        // Refreshes the header, then re-requests circle data with user parameters; only code 0
        // updates the panel and other results are ignored.
        headInfoView.refresh();

        DataRequester circleRequester = new DataRequester(getActivity(), new DataRequester.ResultCallback() {
            @Override
            public void onResult(OperateResult result) {
                if (!isActivityFinished() && result.getCode() == 0) {
                    circleView.updateData(result.getData());
                }
            }

        });
        circleRequester.postData(ApiUrls.CIRCLE_API, circleRequester.buildUserParams());
    }

    /**
     * showError, clear and reload map to start, advance and finish on the shared controller and
     * need initHeadInfo to have run.
     */
    @Override
    public void showError(int type) {
        loadingController.start(type);
    }

    @Override
    public void clear() {
        loadingController.advance();
    }

    @Override
    public void reload() {
        loadingController.finish();
    }
}
