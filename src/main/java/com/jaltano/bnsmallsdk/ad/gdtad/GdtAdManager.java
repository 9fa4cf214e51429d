/*
 * Runs rewarded video, banner and splash ads through the com.qq.e SDK from one process-wide
 * singleton. Progress goes to a caller-supplied result callback and to the BnAdV2Entity, whose
 * state is updated and whose actions ("load", "view", "click", "reward", "err") are uploaded. Each
 * entry point first reads the ad unit id from the entity's ad data and the app id from getAppId,
 * and fails early when either is empty. Rewarded video takes two calls: loadingMoveAd builds a
 * GdtAdMoveHelper and stores it on the entity, and showMoveAd later takes it back and plays it.
 * Banner and splash load and display in one call.
 */
package com.jaltano.bnsmallsdk.ad.gdtad;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.ad.BaseAdManager;
import com.jaltano.bnsmallsdk.ad.OnBannerAdResult;
import com.jaltano.bnsmallsdk.ad.OnMoveLoadingResult;
import com.jaltano.bnsmallsdk.ad.OnMoveResult;
import com.jaltano.bnsmallsdk.ad.OnSplashResult;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.ad.entity.BnGdtAdObject;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * 广点通
 */
public class GdtAdManager extends BaseAdManager {

    /**
     * Private so instances come only from getInstance.
     */
    private GdtAdManager(){
    }

    /**
     * volatile so the double-checked read in getInstance sees a fully constructed instance when
     * another thread created it.
     */
    private static volatile GdtAdManager gdtAdManager = null;

    /**
     * Double-checked locking: the unsynchronized null check skips locking once the instance
     * exists, and the second check inside the class lock stops two threads that both saw null from
     * each creating one.
     */
    public static GdtAdManager getInstance() {
        if (gdtAdManager == null) {
            synchronized (GdtAdManager.class) {
                if (gdtAdManager == null) {
                    gdtAdManager = new GdtAdManager();
                }
            }
        }
        return gdtAdManager;
    }

    /**
     * Marks the entity as failed and uploads an "err" action carrying the numeric code and
     * message. Most failure paths here call it before notifying the caller; the missing-helper
     * branch of showMoveAd, the null splash container and an unexposed splash dismissal do not.
     */
    private void loadError(BnAdV2Entity bnAdV2Entity, int errorCode, String errorMsg){
        bnAdV2Entity.updateAdState(BnAdV2Entity.AD_ERROR);
        Map<String, String> upMap = new HashMap<>();
        upMap.put("code", String.valueOf(errorCode));
        upMap.put("msg", errorMsg);
        bnAdV2Entity.uploadAction("err", upMap);
    }

    /**
     * 加载移动广告
     */
    public synchronized void loadingMoveAd(final BnAdV2Entity bnAdV2Entity, final OnMoveLoadingResult onMoveLoadingResult) {
        // Synchronized on the singleton, so two calls never run this setup at once. The method
        // returns after starting the load and the outcome arrives later through
        // onMoveLoadingResult. A null callback makes the call a silent no-op with nothing
        // uploaded.
        SmallLog.show("GdtAdManager","start loading gdt move Ad");

        if(onMoveLoadingResult == null){
            return;
        }
        String codeId = null;
        // Any exception while reaching the ad data, such as a null getAdData(), leaves codeId null
        // so the empty-id branch below handles it.
        try {
            codeId = bnAdV2Entity.getAdData().getAdunion_adid();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(codeId)){
            SmallLog.show("GdtAdManager","the codeId is null");
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告位ID为空，请传入有效的广告位ID");
            onMoveLoadingResult.result(Constant.AD_ERROR, "获取广告位ID为空，请传入有效的广告位ID", bnAdV2Entity);
            return;
        }
        String appId = getAppId();
        if(TextUtils.isEmpty(appId)){
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告播放失败，获取广告AppId失败");
            onMoveLoadingResult.result(Constant.AD_ERROR, "广告播放失败，获取广告AppId失败", null);
            return;
        }
        bnAdV2Entity.updateAdState(BnAdV2Entity.AD_LOAD);
        try {
            // The helper builds its SDK listener in its constructor, so it must exist before
            // RewardVideoAD, which takes that listener. loadingAd puts the helper in state 0 (not
            // loaded).
            final GdtAdMoveHelper gdtAdMoveHelper = new GdtAdMoveHelper();
            gdtAdMoveHelper.loadingAd();
            RewardVideoAD rewardVideoAD = new RewardVideoAD(BnSmallManager.getInstance().getContext(), appId, codeId, gdtAdMoveHelper.getRewardVideoADListener());
            gdtAdMoveHelper.setRewardVideoAD(rewardVideoAD);
            // The loading callback must be attached before loadAD below, because the helper's
            // onADLoad and onError skip the callback when none is set.
            gdtAdMoveHelper.setOnRewardLoadingCallBack(new OnRewardLoadingCallBack() {
                @Override
                public void loading() {
                    bnAdV2Entity.updateAdState(BnAdV2Entity.AD_LOAD_SUCCESS);
                    bnAdV2Entity.uploadAction("load", null);

                    // Storing the helper on the entity inside a BnGdtAdObject is how showMoveAd
                    // finds this loaded ad later. The helper is already in state 1 here, since
                    // onADLoad sets it before calling loading().
                    BnGdtAdObject bnAdObject = new BnGdtAdObject();
                    bnAdObject.setGdtAdMoveHelper(gdtAdMoveHelper);
                    bnAdV2Entity.setBnAdObject(bnAdObject);

                    onMoveLoadingResult.result(Constant.AD_LOAD, "广告加载成功", bnAdV2Entity);
                }

                @Override
                public void error(AdError adError) {
                    // Reached only for errors while the helper is not in state 2; errors after
                    // showAd has begun go to the show callback instead.
                    loadError(bnAdV2Entity, adError.getErrorCode(), adError.getErrorMsg());
                    onMoveLoadingResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(adError.getErrorCode(), "视频加载失败，" + adError.getErrorMsg()), bnAdV2Entity);
                }
            });
            rewardVideoAD.loadAD();
        }catch (Exception e){
            e.printStackTrace();
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告加载失败 " + e.getMessage());
            onMoveLoadingResult.result(Constant.AD_ERROR, "广告加载失败", bnAdV2Entity);
        }
    }

    /**
     * 展示广点通移动广告
     */
    public void showMoveAd(final BnAdV2Entity bnAdV2Entity, final OnMoveResult onMoveResult) {
        // Plays a video loaded earlier by loadingMoveAd on the same entity. A null callback
        // returns with nothing done.
        SmallLog.show("GdtAdManager","start show gdt move Ad");

        if(onMoveResult == null){
            return;
        }
        GdtAdMoveHelper gdtAdMoveHelper = null;
        try {
            // A missing ad object, one of another type, or one whose lookup throws leaves the
            // helper null.
            if(bnAdV2Entity.getBnAdObject() instanceof BnGdtAdObject) {
                gdtAdMoveHelper = ((BnGdtAdObject)bnAdV2Entity.getBnAdObject()).getGdtAdMoveHelper();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // isLoading is true only after onADLoad and before showAd. A second show of the same
        // helper (state 2) or a failed load (state 0) lands in the error branch, which uploads
        // nothing.
        if(gdtAdMoveHelper != null && gdtAdMoveHelper.isLoading()) {
            playMove(gdtAdMoveHelper, bnAdV2Entity, onMoveResult);
        }else{
            onMoveResult.result(Constant.AD_ERROR, "获取广告失败");
        }
    }

    /**
     * Public, but it needs a helper whose RewardVideoAD is set, because showAd dereferences it
     * without a check; showMoveAd ensures this through isLoading. Results reach the caller through
     * onMoveResult as the SDK fires events.
     */
    public void playMove(GdtAdMoveHelper gdtAdMoveHelper, final BnAdV2Entity bnAdV2Entity, final OnMoveResult onMoveResult){
        gdtAdMoveHelper.showAd(new OnRewardShowCallBack() {
            @Override
            public void onADExpose() {
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_SHOW);
                bnAdV2Entity.uploadAction("view", null);
                onMoveResult.result(Constant.AD_SHOW, "展示激励视频");
            }

            @Override
            public void onReward() {
                // Recording AD_REWARD here is what lets onADClose report success, even if
                // onVideoComplete arrives afterwards.
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_REWARD);
                bnAdV2Entity.uploadAction("reward", null);
            }

            @Override
            public void onADClick() {
                bnAdV2Entity.uploadAction("click", null);
                onMoveResult.result(Constant.AD_CLICK, "视频广告点击");
            }

            @Override
            public void onVideoComplete() {
                // 已发放奖励时保留奖励状态
                if(bnAdV2Entity.getAdState() != BnAdV2Entity.AD_REWARD){
                    bnAdV2Entity.updateAdState(BnAdV2Entity.AD_FINISH);
                }
            }

            @Override
            public void onADClose() {
                // Reports the viewing outcome from the state reached before close, then always
                // sends AD_CLOSE. Example: reward then completion leaves AD_REWARD, giving
                // AD_ENCOURAGE then AD_CLOSE. Completion without reward leaves AD_FINISH, giving
                // an error then AD_CLOSE. A state that is none of these and not below AD_FINISH
                // sends only AD_CLOSE.
                if(bnAdV2Entity.getAdState() == BnAdV2Entity.AD_FINISH){
                    onMoveResult.result(Constant.AD_ERROR, "触发激励失败");
                }else if(bnAdV2Entity.getAdState() == BnAdV2Entity.AD_REWARD){
                    onMoveResult.result(Constant.AD_ENCOURAGE, "视频观看成功");
                }else if(bnAdV2Entity.getAdState() < BnAdV2Entity.AD_FINISH){
                    onMoveResult.result(Constant.AD_ERROR, "视频播放失败");
                }
                // The state moves to AD_CLOSE only after the checks above, which must read the
                // earlier state.
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_CLOSE);
                onMoveResult.result(Constant.AD_CLOSE, "关闭视频");
            }

            @Override
            public void onError(AdError adError) {
                loadError(bnAdV2Entity, adError.getErrorCode(), adError.getErrorMsg());
                onMoveResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(adError.getErrorCode(), "视频播放失败，" + adError.getErrorMsg()));
            }

            @Override
            public void invalid() {
                // Fired by showAd when the video was already shown or has a second or less before
                // expiry, so the SDK show is never attempted.
                loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告播放失败，广告失效");
                onMoveResult.result(11, "广告播放失败，广告失效");
            }
        });
    }

    /**
     * 展示Banner广告
     */
    public void showBannerAd(final BnAdV2Entity bnAdV2Entity, final OnBannerAdResult onBannerAdResult) {
        // Adds a banner to the main content view in one pass. Parameters arrive as String values
        // in the entity's params map and each is parsed on its own, so a bad value only leaves
        // that one setting at its default. A null callback returns at once.
        if(onBannerAdResult == null){
            return;
        }
        String codeId = null;
        try {
            codeId = bnAdV2Entity.getAdData().getAdunion_adid();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(codeId)){
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告位ID为空，请传入有效的广告位ID");
            onBannerAdResult.result(Constant.AD_ERROR, "获取广告位ID为空，请传入有效的广告位ID");
            return;
        }
        String appId = getAppId();
        if(TextUtils.isEmpty(appId)){
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告播放失败，获取广告AppId失败");
            onBannerAdResult.result(Constant.AD_ERROR, "广告播放失败，获取广告AppId失败");
            return;
        }
        int gravity;
        int width = FrameLayout.LayoutParams.MATCH_PARENT;
        int hight = FrameLayout.LayoutParams.WRAP_CONTENT;
        int leftMargin = 0, topMargin = 0;
        int interval = 0;
        boolean closable = false;
        HashMap<String, Object> params = bnAdV2Entity.getParams();
        int screenWidth = DeviceInfoManager.getScreenWidth(BnSmallManager.getInstance().getContext());
        int screenHeight = DeviceInfoManager.getScreenHeight(BnSmallManager.getInstance().getContext());
        // Location key used when params give none; getBannerLocation turns it into a gravity.
        String location = "7";
        // 偏移和宽高参数为屏幕尺寸的百分比
        if(params != null){
            if(params.containsKey("location")){
                location = (String)params.get("location");
            }
            if(params.containsKey("offsetX")){
                try {
                    int offsetX = Integer.parseInt((String) params.get("offsetX"));
                    // The screen size is divided by 100 before multiplying, using integer
                    // division. With screenWidth = 1080 and offsetX = 10, this gives 10 * 10 = 100 px, and
                    // screenWidth = 1079 also gives 100. A missing, non-numeric or non-String value keeps
                    // the margin at 0.
                    leftMargin = screenWidth / 100 * offsetX;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(params.containsKey("offsetY")){
                try {
                    int offsetY = Integer.parseInt((String) params.get("offsetY"));
                    // Same integer-division rule as leftMargin: screenHeight = 1920 and offsetY =
                    // 5 gives 19 * 5 = 95 px.
                    topMargin = screenHeight / 100 * offsetY;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The screenWidth != 0 guard keeps MATCH_PARENT when the screen width reads as 0, instead of
            // sizing the banner to 0.
            if(params.containsKey("width") && screenWidth != 0){
                try {
                    int widthPercent = Integer.parseInt((String)params.get("width"));
                    // Example: screenWidth = 1080 and width "50" gives 10 * 50 = 540 px. A parse
                    // failure keeps MATCH_PARENT.
                    width = screenWidth / 100 * widthPercent;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The screenHeight != 0 guard keeps WRAP_CONTENT when the screen height reads as 0.
            if(params.containsKey("hight") && screenHeight != 0){
                try {
                    int heightPercent = Integer.parseInt((String)params.get("hight"));
                    hight = screenHeight / 100 * heightPercent;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(params.containsKey("interval")){
                try {
                    int intervalSeconds = Integer.parseInt((String)params.get("interval"));
                    // Seconds become milliseconds for setRefresh, so "30" gives 30000. The value
                    // stays 0 when absent or unparsable, and values above 2147483 seconds overflow
                    // int.
                    interval = intervalSeconds * 1000;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(params.containsKey("closable")){
                try {
                    // Only the exact string "1" turns on the close button; any other value, or
                    // null, leaves it off.
                    closable = ("1".equals((String)params.get("closable"))? true : false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // getBannerLocation is inherited from BaseAdManager.
        gravity = getBannerLocation(location);
        // The shared context must be an Activity. This cast is outside the try below, so a
        // ClassCastException here propagates to the caller and no callback fires.
        BannerView bannerView = new BannerView((Activity) BnSmallManager.getInstance().getContext(), ADSize.BANNER, appId, codeId);
        bannerView.setRefresh(interval);
        bannerView.setShowClose(closable);// 设置关闭按钮的显示和隐藏
        //设置广告的状态监听
        bannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError adError) {
                SmallLog.show("GdtAdManager","onNoAD " + adError.getErrorCode());
                loadError(bnAdV2Entity, adError.getErrorCode(), adError.getErrorMsg());
                onBannerAdResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                SmallLog.show("GdtAdManager","onADExposure");
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_SHOW);
                bnAdV2Entity.uploadAction("view", null);
                onBannerAdResult.result(Constant.AD_SHOW, "Banner广告展示");
            }

            @Override
            public void onADReceiv() {
                SmallLog.show("GdtAdManager","onADReceiv");
                // Receipt only updates and uploads on the entity; the caller first hears of a
                // working banner at exposure.
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_LOAD_SUCCESS);
                bnAdV2Entity.uploadAction("load", null);
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                SmallLog.show("GdtAdManager","onADClicked");
                bnAdV2Entity.uploadAction("click", null);
                onBannerAdResult.result(Constant.AD_CLICK, "点击广告");
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                SmallLog.show("GdtAdManager","onADClosed");
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_CLOSE);
                onBannerAdResult.result(Constant.AD_CLOSE, "关闭广告");
            }
        });
        try {
            bannerView.loadAD();
            // Layout params combine the size, margins and gravity computed above. If the main
            // content view can't be fetched or added to, the catch reports the error.
            FrameLayout.LayoutParams params_layout = new FrameLayout.LayoutParams(width, hight);
            params_layout.gravity = gravity;
            params_layout.leftMargin = leftMargin;
            params_layout.topMargin = topMargin;
            bannerView.setLayoutParams(params_layout);
            SdkUtils.getMainContentView().addView(bannerView);
        }catch (Exception e){
            e.printStackTrace();
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告展示失败，页面获取失败");
            onBannerAdResult.result(Constant.AD_ERROR, "广告展示失败，页面获取失败");
        }
    }

    /**
     * 展示开屏广告
     */
    public void showSplashAd(final BnAdV2Entity bnAdV2Entity, ViewGroup adContainer, final OnSplashResult onSplashResult) {
        // Draws the splash into the caller-supplied container. The call only configures and starts
        // the SDK, and results arrive through onSplashResult. A null callback returns at once.
        SmallLog.show("GdtAdManager","start show gdt splash Ad");
        if(onSplashResult == null){
            return;
        }
        if(adContainer == null){
            // This path uploads the error directly rather than through loadError, so the entity's
            // state does not become AD_ERROR.
            Map<String, String> upMap = new HashMap<>();
            upMap.put("code", String.valueOf(Constant.BNQD_UPLOAD_ERROR_LOGIC));
            upMap.put("msg", "加载开屏页错误，无展示页面");
            bnAdV2Entity.uploadAction("err", upMap);
            onSplashResult.result(Constant.AD_ERROR, "加载开屏页错误，无展示页面");
            return;
        }

        String codeId = null;
        try {
            codeId = bnAdV2Entity.getAdData().getAdunion_adid();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(codeId)){
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告位ID为空，请传入有效的广告位ID");
            onSplashResult.result(Constant.AD_ERROR, "获取广告位ID为空，请传入有效的广告位ID");
            return;
        }
        String appId = getAppId();
        if(TextUtils.isEmpty(appId)){
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告播放失败，获取广告AppId失败");
            onSplashResult.result(Constant.AD_ERROR, "广告播放失败，获取广告AppId失败");
            return;
        }

        // Passed as the SDK's final constructor argument. It defaults to 5 and takes the
        // "showTime" param only when that parses as an integer.
        int fetchDelay = 5;
        if(bnAdV2Entity.getParams() != null){
            try {
                if(bnAdV2Entity.getParams().containsKey("showTime")){
                    fetchDelay = Integer.parseInt((String)bnAdV2Entity.getParams().get("showTime"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // A one-element array lets the anonymous listener record exposure, since captured locals
        // must be effectively final.
        final boolean isExposures[] = new boolean[1];
        isExposures[0] = false;
        // No reference to the SplashAD is kept and no method is called on it, so everything after
        // construction arrives through this listener.
        new SplashAD((Activity) BnSmallManager.getInstance().getContext(), adContainer, appId, codeId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                SmallLog.show("GdtAdManager","splash onADDismissed " + isExposures[0]);
                // A dismissal before any exposure is reported as an error rather than a close.
                if(isExposures[0]) {
                    onSplashResult.result(Constant.AD_CLOSE, "广告关闭");
                }else{
                    onSplashResult.result(Constant.AD_ERROR, "广告未曝光");
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                SmallLog.show("GdtAdManager","splash onNoAD, " + adError.getErrorMsg());
                loadError(bnAdV2Entity, adError.getErrorCode(), adError.getErrorMsg());
                onSplashResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(adError.getErrorCode(), "广告加载失败：" + adError.getErrorMsg()));
            }

            @Override
            public void onADPresent() {
                SmallLog.show("GdtAdManager","splash onADPresent");
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_SHOW);
                bnAdV2Entity.uploadAction("view", null);
                onSplashResult.result(Constant.AD_SHOW, "展示开屏页");
            }

            @Override
            public void onADClicked() {
                SmallLog.show("GdtAdManager","splash onADClicked");
                bnAdV2Entity.uploadAction("click", null);
                onSplashResult.result(Constant.AD_CLICK, "点击开屏页");
            }

            @Override
            public void onADTick(long millisUntilFinished) {}

            @Override
            public void onADExposure() {
                SmallLog.show("GdtAdManager","splash onADExposure");
                // Exposure sets AD_LOAD_SUCCESS and uploads "load", while onADPresent sets AD_SHOW
                // and uploads "view". The flag set here decides how onADDismissed reports.
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_LOAD_SUCCESS);
                bnAdV2Entity.uploadAction("load", null);
                isExposures[0] = true;
            }
        }, fetchDelay);

    }

    /**
     * The app id from the init entity wins, and the config value is used only when it is null. An
     * empty string does not fall back, and callers then reject it with their isEmpty check.
     */
    private String getAppId(){
        String appId = BnSmallManager.getInstance().getInitEntity().getAdgdt_appid();
        if(appId == null){
            appId = BnSmallManager.getInstance().getQdConfigData("adgdt_appid");
        }
        return appId;
    }

    /**
     * Holds one RewardVideoAD through one load-then-show cycle. Its adState decides whether an SDK
     * error belongs to loading or to showing.
     */
    public static class GdtAdMoveHelper{

        private RewardVideoAD rewardVideoAD;
        private RewardVideoADListener rewardVideoADListener;
        private OnRewardLoadingCallBack onRewardLoadingCallBack;

        // 0：未加载，1：已加载，2：展示中
        private int adState = 0;
        /**
         * Set by showAd and null until then, so expose, reward, click, completion and close events
         * before a show are logged and dropped.
         */
        private OnRewardShowCallBack onRewardShowCallBack;

        /**
         * The listener is created once per helper and reads this helper's fields when each event
         * arrives, so callbacks set after construction still receive events.
         */
        public GdtAdMoveHelper(){
            rewardVideoADListener = new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    SmallLog.show("GdtAdManager","move onADLoad");
                    // State 1 must be set before loading() runs, because loading() stores the
                    // helper for a later isLoading check.
                    adState = 1;
                    if(onRewardLoadingCallBack != null){
                        onRewardLoadingCallBack.loading();
                    }
                }
                @Override
                public void onVideoCached() {
                    SmallLog.show("GdtAdManager","move onVideoCached");
                }
                @Override
                public void onADShow() {
                    SmallLog.show("GdtAdManager","move onADShow");
                }
                @Override
                public void onADExpose() {
                    SmallLog.show("GdtAdManager","move onADExpose");
                    if(onRewardShowCallBack != null){
                        onRewardShowCallBack.onADExpose();
                    }
                }
                @Override
                public void onReward() {
                    SmallLog.show("GdtAdManager","move onReward");
                    if(onRewardShowCallBack != null){
                        onRewardShowCallBack.onReward();
                    }
                }
                @Override
                public void onADClick() {
                    SmallLog.show("GdtAdManager","move onADClick");
                    if(onRewardShowCallBack != null){
                        onRewardShowCallBack.onADClick();
                    }
                }
                @Override
                public void onVideoComplete() {
                    SmallLog.show("GdtAdManager","move onVideoComplete");
                    if(onRewardShowCallBack != null){
                        onRewardShowCallBack.onVideoComplete();
                    }
                }
                @Override
                public void onADClose() {
                    SmallLog.show("GdtAdManager","move onADClose");
                    if(onRewardShowCallBack != null){
                        onRewardShowCallBack.onADClose();
                    }
                }
                @Override
                public void onError(AdError adError) {
                    // In state 2 an error belongs to playback. In state 0 or 1 it is a load
                    // failure, and resetting to 0 keeps isLoading false.
                    if(adState == 2){
                        SmallLog.show("GdtAdManager","move show onError");
                        if(onRewardShowCallBack != null){
                            onRewardShowCallBack.onError(adError);
                        }
                    }else {
                        adState = 0;
                        SmallLog.show("GdtAdManager","move loading onError");
                        if (onRewardLoadingCallBack != null) {
                            onRewardLoadingCallBack.error(adError);
                        }
                    }
                }
            };
        }

        /**
         * Resets to not loaded; loadingMoveAd calls it before the SDK load starts.
         */
        public void loadingAd(){
            adState = 0;
        }

        /**
         * Needs both a set RewardVideoAD and state 1.
         */
        public boolean isLoading(){
            return (rewardVideoAD != null && adState == 1);
        }

        /**
         * State 2 is set before the checks, so even when the ad proves invalid a later SDK error
         * goes to the show callback. The expiry check needs more than one second left: with an
         * expire timestamp of 50000 and elapsedRealtime 49500, 49500 < 49000 fails and invalid()
         * fires.
         */
        public void showAd(OnRewardShowCallBack onRewardShowCallBack){
            adState = 2;
            this.onRewardShowCallBack = onRewardShowCallBack;
            if(!rewardVideoAD.hasShown()) {
                if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - 1000)) {
                    rewardVideoAD.showAD();
                } else {
                    if(onRewardShowCallBack != null){
                        onRewardShowCallBack.invalid();
                    }
                    SmallLog.show("GdtAdManager","the video is overdue");
                }
            }else{
                if(onRewardShowCallBack != null){
                    onRewardShowCallBack.invalid();
                }
                SmallLog.show("GdtAdManager","the video has show");
            }
        }

        /**
         * Must be called before isLoading can return true or showAd can run.
         */
        public void setRewardVideoAD(RewardVideoAD rewardVideoAD) {
            this.rewardVideoAD = rewardVideoAD;
        }

        /**
         * Set before the SDK load starts, so onADLoad and load errors reach it.
         */
        public void setOnRewardLoadingCallBack(OnRewardLoadingCallBack onRewardLoadingCallBack) {
            this.onRewardLoadingCallBack = onRewardLoadingCallBack;
        }

        /**
         * Handed to the RewardVideoAD constructor so this helper receives that ad's events.
         */
        public RewardVideoADListener getRewardVideoADListener() {
            return rewardVideoADListener;
        }
    }

    /**
     * Outcome of a rewarded-video load: loading() after onADLoad, error() for SDK errors while the
     * helper is not showing.
     */
    public interface OnRewardLoadingCallBack{
        void loading();
        void error(AdError adError);
    }

    /**
     * Playback events the helper forwards after showAd, plus invalid() when the ad was already
     * shown or is too close to expiry.
     */
    public interface OnRewardShowCallBack {
        void onADExpose();

        void onReward();

        void onADClick();

        void onVideoComplete();

        void onADClose();

        void onError(AdError adError);

        void invalid();
    }
}
