/*
 * Wraps the ByteDance open ad SDK's full-screen video, reward video and interaction ads behind a
 * lazily created singleton whose state is held in static fields. init(Application) configures the
 * shared TTAdManager; then init() builds the ad slots, creates the listeners and the TTAdNative,
 * and calls Load(). Load() requests each video ad whose ready flag is false. The load callbacks
 * store the ad and set isready1 (full-screen) or isready2 (reward). showAd clears that flag on the
 * UI thread, and the ad's close callback calls Load() again, so each kind is reloaded after it is
 * shown. Reward verification, interaction dismissal and installs from ad downloads are reported
 * through GoReceiveift to AdTakingdata.
 */
package com.ad.sdk;

import android.app.Application;
import android.support.annotation.MainThread;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lz.wcdzz.QuickSDKH;
import com.lz.wcdzz.wcdzz;
import com.quicksdk.Extend;

public class toutiao_ads {
    /**
     * Passed as the logging switch to most debugToastLog calls; the crash messages in showAd pass
     * true and the SDK-version message passes false instead.
     */
    private static boolean log = false;
    private static toutiao_ads instance = null;
    private static TTAdManager ttAdManager=null;

    /**
     * Creates the instance on the first call and returns it afterwards; the constructor is public,
     * but every instance shares the static fields below.
     */
    public static toutiao_ads getinstance(){
        if(instance==null)
            instance=new toutiao_ads();
        return instance;
    }

    public void onResume(){
    }
    /**
     * Must run before init(), because it is what sets ttAdManager, which init() uses for the
     * permission request. Appid here is the value the constructor loaded from GDT_Config for the
     * current channel.
     */
    public void init(Application app){
    ttAdManager= TTAdManagerFactory.getInstance(app);
        ttAdManager.setAppId(Appid)
                .setName("wcdzz")
                .isUseTextureView(true) //默认使用SurfaceView播放视频广告,当有SurfaceView冲突的场景，可以使用TextureView
                .openDebugMode() //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .setDirectDownloadNetworkType(4, 5);
    }
    /**
     * Order matters: the slots and listeners must exist and mTTAdNative must be created before
     * Load() at the end hands them to the SDK's load calls.
     */
    public void init(){

    //创建广告位置
        adSlot1=new AdSlot.Builder()
                .setCodeId(codeId1)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 600)
                .build();//插屏
        adSlot3=new AdSlot.Builder()
        .setCodeId(codeId3)
        .setSupportDeepLink(true)
        .setImageAcceptedSize(1080, 1920)
        .setOrientation(2)
        .build();//全屏
        // The reward name, amount 3 and user id go out with the request; onRewardVerify later
        // receives an amount and name but does not read them.
        adSlot2=new AdSlot.Builder()
                .setCodeId(codeId2)
                .setSupportDeepLink(true)
                .setRewardName("金币")//奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setOrientation(2)//设置期望视频播放的方向
                .setImageAcceptedSize(960, 640)
                .build();//激励
        initcallback();
        // Relies on init(Application) having set ttAdManager; without that call the field is still
        // null here.
        ttAdManager.requestPermissionIfNecessary(wcdzz.mActivity);
        // Fetches the manager again with the activity as context; the app id, name and other
        // settings were applied in init(Application).
        ttAdManager=TTAdManagerFactory.getInstance(wcdzz.mActivity);
        //创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = ttAdManager.createAdNative(wcdzz.mActivity);
        QuickSDKH.debugToastLog(false,"头条SDKVersion："+TTAdSdk.getAdManager().getSDKVersion());
            // Issues the first requests; both flags are false at this point unless an earlier
            // init() already loaded ads.
            Load();
    }
    public  void initcallback(){
        // onError only logs, so isready1 stays false and nothing is requested again until some
        // later Load() call.
        m_FullScreenVideoAdListener=new TTAdNative.FullScreenVideoAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                QuickSDKH.debugToastLog(log,"FullScreen\tonError: "+message);
            }

            @Override
            @MainThread
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // The ad is stored before the flag is set, so once isready(1) reports true,
                // showAd(1) finds mttFullVideoAd non-null.
                mttFullVideoAd=ttFullScreenVideoAd;
                isready1=true;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        QuickSDKH.debugToastLog(log,"FullScreen\tonAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        QuickSDKH.debugToastLog(log,"FullScreen\tonAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        // As for the reward video: showAd has cleared isready1, so Load() requests
                        // a new full-screen ad.
                        Load();
                        QuickSDKH.debugToastLog(log,"FullScreen\tonAdClose");
                    }

                    @Override
                    public void onVideoComplete() {
                        QuickSDKH.debugToastLog(log,"FullScreen\tonVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        QuickSDKH.debugToastLog(log,"FullScreen\tonSkippedVideo");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                QuickSDKH.debugToastLog(log,"FullScreen\tonFullScreenVideoCached");
            }
        };
        m_RewardVideoAdListener=new TTAdNative.RewardVideoAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                QuickSDKH.debugToastLog(log,"CSJADS  RewardVideo  onError :"+"code: "+code+" msg: " +message);
            }

            @Override
            @MainThread
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // isready(2) becomes true here and is cleared only by showAd with a type other
                // than 1.
                isready2=true;
                m_TTRewardVideoAd=ad;
                m_TTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        QuickSDKH.debugToastLog(log,"rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        QuickSDKH.debugToastLog(log,"rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        // showAd has already cleared isready2, so this requests the next reward
                        // video; it also re-requests the full-screen ad if isready1 is false.
                        Load();
                        QuickSDKH.debugToastLog(log,"rewardVideoAd close");
                    }

                    @Override
                    public void onVideoComplete() {
                        QuickSDKH.debugToastLog(log,"rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        QuickSDKH.debugToastLog(log,"rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        QuickSDKH.debugToastLog(log,"verify:" + rewardVerify);
                        // Reports the reward through GoReceiveift(2); rewardVerify is only logged,
                        // and the amount and name are not used.
                        GoReceiveift(2);
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
                m_TTRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        QuickSDKH.debugToastLog(log,"下载中，点击下载区域暂停");
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        QuickSDKH.debugToastLog(log,"下载暂停，点击下载区域继续");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        QuickSDKH.debugToastLog(log,"下载失败，点击下载区域重新下载");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        QuickSDKH.debugToastLog(log,"下载失败，点击下载区域重新下载");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        // Installing an app from the reward ad's download also reports through
                        // GoReceiveift(2), so one view can report both on verify and on install.
                        GoReceiveift(2);
                        QuickSDKH.debugToastLog(log,"安装完成，点击下载区域打开");
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                QuickSDKH.debugToastLog(log,"rewardVideoAd onRewardVideoCached");
            }
        };
        // onError clears isready1, the flag shared with the full-screen video, so the next Load()
        // requests a full-screen ad even if one is already loaded.
        m_InteractionAdListener=new TTAdNative.InteractionAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                isready1=false;
                QuickSDKH.debugToastLog(log,"CSJADS  Interaction  onError :"+"code: "+code+" msg: " +message);
            }

            @Override
            @MainThread
            public void onInteractionAdLoad(TTInteractionAd ttInteractionAd) {
                m_ttInteractionAd=ttInteractionAd;
                // interaction type 4: download ad
                if (m_ttInteractionAd.getInteractionType()!=4) {
                    // The two type checks are exclusive: types other than 4 get only this dismiss
                    // listener, and type 4 gets only the download listener below.
                    m_ttInteractionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onAdShow() {
                        }

                        @Override
                        public void onAdDismiss() {
                            // Requests new video ads for any cleared flag first, then reports an
                            // interstitial view as type 1.
                            Load();
                            GoReceiveift(1);
                        }
                    });
                }
                if(m_ttInteractionAd.getInteractionType()==4) {
                    m_ttInteractionAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            QuickSDKH.debugToastLog(log,"点击开始下载");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            QuickSDKH.debugToastLog(log,"下载中");
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            QuickSDKH.debugToastLog(log,"下载暂停");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            QuickSDKH.debugToastLog(log,"下载失败");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            QuickSDKH.debugToastLog(log,"下载完成");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            // For download-type interaction ads the interstitial is reported on
                            // install rather than on dismissal.
                            GoReceiveift(1);
                            QuickSDKH.debugToastLog(log,"安装完成");
                        }
                    });
                }
            }
        };
    }
    /**
     * Requests only the kinds whose flag is false, so a loaded but unshown ad is kept. Example:
     * after showAd(2) with a full-screen ad still loaded, isready1 is true and isready2 false, so
     * only the reward video is requested.
     */
    public  void Load(){
            if(!isready1)  mTTAdNative.loadFullScreenVideoAd(adSlot3, m_FullScreenVideoAdListener);
            if(!isready2) mTTAdNative.loadRewardVideoAd(adSlot2,m_RewardVideoAdListener);
    }
    /**
     * Type 1 reads the full-screen flag; every other value, not only 2, reads the reward flag, so
     * isready(0) returns isready2.
     */
    public  boolean isready(int _type){
        if(_type==1){
            return isready1;
        }else{
            return isready2;
        }
    }
    /**
     * The body runs later on the UI thread via runOnUiThread, so the flag is cleared after showAd
     * returns, not during the call. Type 1 shows the full-screen ad; any other value shows the
     * reward video.
     */
    public  void showAd(final int _type){
        wcdzz.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_type==1){
                    // Any exception from showing, such as a NullPointerException when no ad has
                    // loaded yet, is caught and logged with logging forced on.
                    try {
                        mttFullVideoAd.showFullScreenVideoAd( wcdzz.mActivity);
                    }
                    catch (Exception e){
                        QuickSDKH.debugToastLog(true,"展示广告FullVideo  闪退");
                    }
                    // Cleared whether or not the show succeeded, so the close callback's or the
                    // next caller's Load() requests a fresh full-screen ad.
                    isready1=false;
                }else{
                    try{
                        m_TTRewardVideoAd.showRewardVideoAd(wcdzz.mActivity);
                    }
                    catch (Exception e) {
                        QuickSDKH.debugToastLog(true,"展示广告Reward  闪退");
                    }
                    // Same as for the full-screen ad: cleared even when showing threw, so Load()
                    // will request a new reward video.
                    isready2=false;
                }
            }
        });
    }
    /**
     * Type 1 reports an interstitial with the current ad position from AdManager; any other value
     * reports a reward video success with fixed event names. Within this class, the interaction ad
     * passes 1 and the reward video passes 2.
     */
    public void GoReceiveift( int _type){//1: interstitial, otherwise reward video
        if(_type==1){
            AdTakingdata.getinstance().AdshowVideosuccess(AdManager.getinstanc().getAdPos(),"CSJ_Interstitial");
        }else{
            AdTakingdata.getinstance().AdshowRewVideosuccess("Lanmei_video_show_success","android_CSJ_Rewvideoads");
        }
        QuickSDKH.debugToastLog(log,"回调lua 统计成功 type： "+_type+" adpos: "+AdManager.getinstanc().getAdPos());
    }
    private static TTFullScreenVideoAd mttFullVideoAd=null;
    private static TTInteractionAd m_ttInteractionAd=null;
    private static TTRewardVideoAd m_TTRewardVideoAd = null;
    private static TTAdNative.FullScreenVideoAdListener m_FullScreenVideoAdListener=null;
    private static TTAdNative.InteractionAdListener m_InteractionAdListener=null;
    private static TTAdNative.RewardVideoAdListener m_RewardVideoAdListener = null;

    private static TTAdNative mTTAdNative=null;//广告对象
    /**
     * True from onFullScreenVideoAdLoad until showAd(1) or an interaction-ad error clears it.
     */
    private static boolean isready1=false;
    /**
     * True from onRewardVideoAdLoad until showAd with a type other than 1 clears it.
     */
    private static boolean isready2=false;
    private static AdSlot adSlot1=null;//广告位置  插页
    private static AdSlot adSlot2=null;//广告位置   激励
    private static AdSlot adSlot3=null;//广告位置   全屏

    private static String Appid= "YOUR_APP_ID";
    private static String codeId1="YOUR_CODE_ID_1";//插页
    private  static String codeId2="YOUR_CODE_ID_2";//激励
    private static  String codeId3="YOUR_CODE_ID_3";//全屏

    /**
     * Loads the app id and the full-screen and reward code ids from GDT_Config, keyed by the
     * channel type turned into a string. Because the fields are static, every construction
     * overwrites them for all instances.
     */
    public toutiao_ads() {
        int ChannelType=Extend.getInstance().getChannelType();
        Appid=GDT_Config.getinstance().getAdCSJAppid(ChannelType+"");
        codeId3=GDT_Config.getinstance().getAdCSAD1ID(ChannelType+"");
        codeId2=GDT_Config.getinstance().getAdCSJAD2ID(ChannelType+"");
        Log.e("GameTag", "Appid: "+Appid+"\t ID1 :"+codeId1+"\t ID2:  "+  codeId2);
    }

}
