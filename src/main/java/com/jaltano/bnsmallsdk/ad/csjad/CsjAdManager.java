/*
 * Loads and shows rewarded video, full-screen video, native express (info flow), banner and splash
 * ads from the ttshell ad SDK for a BnAdV2Entity, through one process-wide instance. init must run
 * first. It resolves an app id, initialises the SDK and keeps the manager and context that every
 * load path uses to create a native loader; until it succeeds, each load reports an error instead.
 * Every path reads the slot id from the entity's ad data, builds a slot and loads it. It then
 * moves the entity through states with updateAdState, reports events with uploadAction ("load",
 * "view", "click", "err" and others) and passes a result code and text to the caller's listener.
 * Rewarded and full-screen videos are loaded first and kept on the entity in a BnCsjAdObject for a
 * later show call; banner and splash ads are loaded and shown in one call.
 */
package com.jaltano.bnsmallsdk.ad.csjad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BaseAdManager;
import com.jaltano.bnsmallsdk.ad.OnBannerAdResult;
import com.jaltano.bnsmallsdk.ad.OnInfoflowResult;
import com.jaltano.bnsmallsdk.ad.OnMoveLoadingResult;
import com.jaltano.bnsmallsdk.ad.OnMoveResult;
import com.jaltano.bnsmallsdk.ad.OnSplashResult;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.ad.entity.BnCsjAdObject;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.ttshell.sdk.api.TTBannerOb;
import com.ttshell.sdk.api.TTFullScreenVideoOb;
import com.ttshell.sdk.api.TTNativeExpressOb;
import com.ttshell.sdk.api.TTObAppDownloadListener;
import com.ttshell.sdk.api.TTObDislike;
import com.ttshell.sdk.api.TTObNative;
import com.ttshell.sdk.api.TTRewardVideoOb;
import com.ttshell.sdk.api.TTSplashOb;
import com.ttshell.sdk.api.config.TTObConfig;
import com.ttshell.sdk.api.config.TTObManager;
import com.ttshell.sdk.api.config.TTObSdk;
import com.ttshell.sdk.api.model.TTObSlot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state lives in the single instance, so the manager, context and isInit flag set by init are
 * shared by every caller and every ad type.
 */
public class CsjAdManager extends BaseAdManager {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private static volatile CsjAdManager csjAdManager;
    /**
     * Gates every load path: true only once ttAdManager has been made.
     */
    private boolean isInit = false;

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private CsjAdManager() {
    }

    /**
     * Double-checked locking: the unlocked check skips the lock on every call after creation, and
     * the second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static CsjAdManager getInstance() {
        if (null == csjAdManager) {
            synchronized (CsjAdManager.class) {
                if (null == csjAdManager) {
                    csjAdManager = new CsjAdManager();
                }
            }
        }
        return csjAdManager;
    }

    private void showLog(String mag) {
        SmallLog.show("CsjAdManager", mag);
    }

    /**
     * Context passed to init; each load path passes it to createObNative. It is stored before the
     * app id lookup, so it stays assigned even when init later returns without success.
     */
    private Context context;

    /**
     * 初始化穿山甲广告SDK
     */
    public void init(Context context) {
        // Cleared first, so a repeat init that fails leaves all loads blocked rather than running
        // on the manager from an earlier successful init.
        isInit = false;
        if (context == null) {
            showLog("the context is null , can`t user AATd");
            return;
        }
        this.context = context;
        String ttAdAppId = "";
        // Any exception while reading the init entity is only logged and leaves the id empty, so
        // the qd config fallback below still gets a chance.
        try {
            if (BnSmallManager.getInstance().getInitEntity() != null) {
                ttAdAppId = BnSmallManager.getInstance().getInitEntity().getAdcsj_appid();
            }
        } catch (Exception e) {
            showLog("get ttAdAppId error, " + e.getMessage());
            e.printStackTrace();
        }
        // A missing or empty id falls back to the qd config value.
        if (TextUtils.isEmpty(ttAdAppId)) {
            ttAdAppId = BnSmallManager.getInstance().getQdConfigData("adcsj_appid");
        }
        // With neither source giving an id, init returns here and isInit stays false.
        if (TextUtils.isEmpty(ttAdAppId)) {
            showLog("the csjAppId is null , can`t user AATd");
            return;
        }
        // SDK init and getAdManager share one try: if either throws, the method returns before
        // isInit is set, so no load path will touch ttAdManager.
        try {
            TTObConfig ttAdConfig = new TTObConfig.Builder()
                    .appId(ttAdAppId)
                    .appName("示例SDK")
                    .debug(true)
                    .build();
            TTObSdk.init(context, ttAdConfig);
            ttAdManager = TTObSdk.getAdManager();
        } catch (Exception e) {
            showLog("create ttAdConfig/ttAdManager/ mTTAdNative error, " + e.getMessage());
            e.printStackTrace();
            return;
        }
        // Set only after ttAdManager holds the SDK's manager; this is the sole place isInit
        // becomes true.
        isInit = true;
        showLog("csj init finish");
    }

    /**
     * Obtained in init from the SDK; every load path reads it only after checking isInit.
     */
    private TTObManager ttAdManager;

    /**
     * 加载激励视频
     */
    public void loadingMoveAd(final BnAdV2Entity bnAdV2Entity,
                              final OnMoveLoadingResult onMoveLoadingResult) {
        showLog("start loading csj move ad");
        // A null listener returns at once, with no state change and no upload, because there is
        // nobody to report to.
        if (onMoveLoadingResult == null) {
            return;
        }
        if (!isInit) {
            showLog("load move ad error, don`t init csj");
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告未进行初始化或者初始化失败，无法加载");
            onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init), bnAdV2Entity);
            return;
        }
        // A new native loader is made on each call from the context stored by init.
        TTObNative mTTAdNative = ttAdManager.createObNative(context);

        String codeId = null;
        // A missing entity, ad data or id throws here or gives null; either way codeId stays empty
        // and the check below reports a logic error.
        try {
            codeId = bnAdV2Entity.getAdData().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)) {
            showLog("load move ad error, the codeId is null");
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告位ID为空，请传入有效的广告位ID");
            onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error_id_null), bnAdV2Entity);
            return;
        }
        try {
            // Watchdog on the main looper: after 5 * 1000 = 5000 ms, if the entity is still
            // AD_LOAD, the load is reported as timed out through loadError and the listener.
            // Success, SDK error or any earlier failure moves the state off AD_LOAD, so the
            // watchdog then does nothing.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bnAdV2Entity.getAdState() == BnAdV2Entity.AD_LOAD) {
                        showLog("move loading timeout");
                        loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告加载超时");
                        onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_loading_overtime), bnAdV2Entity);
                    }
                    try {
                        // Both calls clear this handler's own queue; the handler is created per
                        // load, so posts made by other loads are not affected.
                        handler.removeCallbacks(this);
                        handler.removeCallbacksAndMessages(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5 * 1000);
        } catch (Exception e) {
            showLog("move my loading time error " + e.getMessage());
            e.printStackTrace();
        }
        // The slot asks for deep link support and 1080x1920 images. If the builder throws, adSlot
        // stays null and the check below reports it.
        TTObSlot adSlot = null;
        try {
            adSlot = new TTObSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        } catch (Exception e) {
            showLog("move create AdSlot error, " + e.getMessage());
            e.printStackTrace();
        }
        if (adSlot == null) {
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告对象失败");
            onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_create_ad_error), bnAdV2Entity);
            return;
        }
        // Set after every early return above. The slot failure path has already called loadError
        // and set AD_ERROR, so the watchdog only counts a load that has really been requested as
        // pending.
        bnAdV2Entity.updateAdState(BnAdV2Entity.AD_LOAD);
        try {

            mTTAdNative.loadRewardVideoOb(adSlot, new TTObNative.RewardVideoObListener() {

                @Override
                public void onError(int code, String message) {
                    showLog("move error, " + code + "  " + message);
                    // SDK failure: the SDK's own code and message go into the "err" upload, and
                    // the caller gets the text BaseModel.getHttpErrorMsg makes from them.
                    loadError(bnAdV2Entity, code, message);
                    onMoveLoadingResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(code, message), bnAdV2Entity);
                }

                @Override
                public void onRewardVideoObLoad(TTRewardVideoOb ttRewardVideoOb) {
                    showLog("move onRewardVideoAdLoad");
                    // AD_LOAD_SUCCESS is set first, so the pending watchdog sees the load as done.
                    // The video is then wrapped in a new BnCsjAdObject on the entity, where
                    // showMoveAd looks for it.
                    bnAdV2Entity.updateAdState(BnAdV2Entity.AD_LOAD_SUCCESS);
                    bnAdV2Entity.uploadAction("load", null);
                    BnCsjAdObject bnCsjAdObject = new BnCsjAdObject();
                    bnCsjAdObject.setTtRewardVideoAd(ttRewardVideoOb);
                    bnAdV2Entity.setBnAdObject(bnCsjAdObject);
                    onMoveLoadingResult.result(Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_success), bnAdV2Entity);
                }

                @Override
                public void onRewardVideoCached() {
                    showLog("move onRewardVideoCached");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            showLog("load move catch " + e.getMessage());
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "激励视频加载失败");
            onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_loading_error), bnAdV2Entity);
        }
    }

    /**
     * Marks the entity AD_ERROR and uploads "err" with the code as a decimal string and the
     * message. For example, code -1 and "x" give {"code": "-1", "msg": "x"}. The AD_ERROR state
     * also silences any pending load watchdog.
     */
    private void loadError(BnAdV2Entity bnAdV2Entity, int code, String msg) {
        bnAdV2Entity.updateAdState(BnAdV2Entity.AD_ERROR);
        Map<String, String> value = new HashMap<>();
        value.put("code", String.valueOf(code));
        value.put("msg", msg);
        bnAdV2Entity.uploadAction("err", value);
    }

    /**
     * 获取视频,并且播放
     */
    public void showMoveAd(BnAdV2Entity bnAdV2Entity, OnMoveResult onMoveResult) {
        showLog("will show move ad");
        TTRewardVideoOb ttRewardVideoAd = null;
        try {
            if (bnAdV2Entity.getBnAdObject() instanceof BnCsjAdObject) {
                ttRewardVideoAd = ((BnCsjAdObject) bnAdV2Entity.getBnAdObject()).getTtRewardVideoAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ttRewardVideoAd == null) {
            showLog("get cache ad error");
            onMoveResult.result(Constant.AD_ERROR, "获取广告失败");
        } else {
            showLog("get cache ad success");
            playMove(bnAdV2Entity, ttRewardVideoAd, onMoveResult);
        }
    }

    /**
     * Same state change and "err" upload as loadError; the play paths use it for failures after
     * loading.
     */
    private void showError(BnAdV2Entity bnAdV2Entity, int code, String msg) {
        bnAdV2Entity.updateAdState(BnAdV2Entity.AD_ERROR);
        Map<String, String> value = new HashMap<>();
        value.put("code", String.valueOf(code));
        value.put("msg", msg);
        bnAdV2Entity.uploadAction("err", value);
    }

    /**
     * 播放激励视频
     */
    public void playMove(final BnAdV2Entity bnAdV2Entity,
                         TTRewardVideoOb ttRewardVideoAd,
                         final OnMoveResult onMoveResult) {
        showLog("will play move ad");
        // Refuses a second play while the entity is AD_SHOW. That state is only set in onObShow
        // below, so the guard applies once the SDK has reported the video on screen.
        if (bnAdV2Entity.getAdState() == BnAdV2Entity.AD_SHOW) {
            showLog("move onVideoError the state is 1");
            showError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "当前视频正在播放，请勿重复播放");
            onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_show_ad_now));
            return;
        }
        // The listeners are attached before showRewardVideoOb is called at the end, so callbacks
        // from the start of playback reach them.
        ttRewardVideoAd.setRewardObInteractionListener(new TTRewardVideoOb.RewardObInteractionListener() {
            @Override
            public void onObShow() {
                showLog("move onAdShow");
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_SHOW);
                bnAdV2Entity.uploadAction("view", null);
                onMoveResult.result(Constant.AD_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
            }

            @Override
            public void onObVideoBarClick() {
                showLog("move onAdVideoBarClick");
                bnAdV2Entity.uploadAction("click", null);
                onMoveResult.result(Constant.AD_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));
            }

            @Override
            public void onObClose() {
                showLog("move onAdClose");
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_CLOSE);
                onMoveResult.result(Constant.AD_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
            }

            @Override
            public void onVideoComplete() {
                showLog("move onVideoComplete");
                // Completion only records AD_FINISH: there is no upload and no caller result, and
                // the reward is reported separately by onRewardVerify.
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_FINISH);
            }

            @Override
            public void onVideoError() {
                showLog("move onVideoError");
                showError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "激励视频播放错误");
                onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                showLog("move onRewardVerify, " + rewardVerify + " " + rewardAmount + " " + rewardName);
                Map<String, String> value = new HashMap<>();
                value.put("verify", rewardVerify ? "1" : "0");
                value.put("namd", rewardName);
                value.put("amount", "" + rewardAmount);
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_REWARD);
                bnAdV2Entity.uploadAction("reward", value);
                if (rewardVerify) {
                    onMoveResult.result(Constant.AD_ENCOURAGE, UIManager.getText(BnR.string.bn_tips_ad_show_reward));
                } else {
                    onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
                }
            }

            @Override
            public void onSkippedVideo() {
                // For rewarded video a skip counts as a failure: the state becomes AD_SKIP, but
                // the upload is "err" and the caller gets AD_ERROR.
                showLog("move onSkippedVideo");
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_SKIP);
                Map<String, String> value = new HashMap<>();
                value.put("code", String.valueOf(Constant.BNQD_UPLOAD_ERROR_LOGIC));
                value.put("msg", "跳过激励视频广告");
                bnAdV2Entity.uploadAction("err", value);
                onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_skip));
            }
        });
        // The download listener only logs progress; none of its events change state or reach the
        // caller.
        ttRewardVideoAd.setDownloadListener(new TTObAppDownloadListener() {

            @Override
            public void onIdle() {
                showLog("move onIdle");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                showLog("move onDownloadActive, " + totalBytes + "  " + currBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                showLog("move onDownloadPaused, " + totalBytes + "  " + currBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                showLog("move onDownloadFailed, " + totalBytes + "  " + currBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                showLog("move onDownloadFinished, " + totalBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                showLog("move onInstalled, " + fileName + "  " + appName);
            }

        });
        // Showing needs an Activity, taken from BnSmallManager.getSadContext rather than the init
        // context. Any other context reports a play error through showError, and the video is not
        // shown.
        Context context = BnSmallManager.getInstance().getSadContext();
        if (context instanceof Activity) {
            ttRewardVideoAd.showRewardVideoOb((Activity) context);
        } else {
            showLog("move onVideoError");
            showError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "激励视频播放错误，获取页面失败");
            onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
        }
    }

//---------------------------------------全屏视频--------------------------------------------------

    public synchronized void loadingFullScreenVideoAd(final BnAdV2Entity bnAdV2Entity, final OnMoveLoadingResult onMoveLoadingResult) {
        if (onMoveLoadingResult == null) {
            return;
        }
        showLog("start loading csj FullScreenVideo ad");
        if (!isInit) {
            showLog("don`t init csj");
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告未进行初始化或者初始化失败，无法加载");
            onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init), bnAdV2Entity);
            return;
        }
        TTObNative mTTAdNative = ttAdManager.createObNative(context);
        String codeId = null;
        try {
            codeId = bnAdV2Entity.getAdData().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)) {
            showLog("the codeId is null");
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告位ID为空，请传入有效的广告位ID");
            onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error_id_null), bnAdV2Entity);
            return;
        }
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            // The same 5000 ms watchdog as the rewarded path: it reports a timeout only while the
            // entity is still AD_LOAD.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLog("move my loading end");
                    if (bnAdV2Entity.getAdState() == BnAdV2Entity.AD_LOAD) {
                        showLog("move loading timeout");
                        loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告加载超时");
                        onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_loading_overtime), bnAdV2Entity);
                    }
                    try {
                        handler.removeCallbacks(this);
                        handler.removeCallbacksAndMessages(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5 * 1000);
        } catch (Exception e) {
            showLog("move my loading time error " + e.getMessage());
            e.printStackTrace();
        }
        // Set before the slot is built. A builder exception calls loadError, which moves the
        // entity to AD_ERROR, so the watchdog then stays quiet.
        bnAdV2Entity.updateAdState(BnAdV2Entity.AD_LOAD);
        TTObSlot adSlot = null;
        try {
            // Unlike the rewarded slot, this one also passes setOrientation(1); the other settings
            // are the same.
            adSlot = new TTObSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setOrientation(1)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        } catch (Exception e) {
            showLog("move create AdSlot error, " + e.getMessage());
            e.printStackTrace();
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告对象失败");
            onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_create_ad_error), bnAdV2Entity);
            return;
        }
        try {
            mTTAdNative.loadFullScreenVideoOb(adSlot, new TTObNative.FullScreenVideoObListener() {

                @Override
                public void onError(int code, String message) {
                    showLog("move error, " + code + "  " + message);
                    loadError(bnAdV2Entity, code, message);
                    onMoveLoadingResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(code, message), bnAdV2Entity);
                }

                @Override
                public void onFullScreenVideoObLoad(TTFullScreenVideoOb ttFullScreenVideoOb) {
                    showLog("move onRewardVideoAdLoad");
                    bnAdV2Entity.updateAdState(BnAdV2Entity.AD_LOAD_SUCCESS);
                    bnAdV2Entity.uploadAction("load", null);
                    BnCsjAdObject bnCsjAdObject = new BnCsjAdObject();
                    bnCsjAdObject.setTtFullScreenVideoOb(ttFullScreenVideoOb);
                    bnAdV2Entity.setBnAdObject(bnCsjAdObject);
                    onMoveLoadingResult.result(Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_success), bnAdV2Entity);
                }

                @Override
                public void onFullScreenVideoCached() {
                    showLog("move onFullScreenVideoCached");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            showLog("load fullscreen move catch " + e.getMessage());
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "全屏视频加载失败");
            onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_loading_error), bnAdV2Entity);
        }
    }

    /**
     * Mirrors showMoveAd for full-screen video. If nothing is cached, the caller gets AD_ERROR
     * without any state change or upload.
     */
    public void showFullScreenMoveAd(BnAdV2Entity bnAdV2Entity, OnMoveResult onMoveResult) {
        showLog("will show fullscreen move ad");
        TTFullScreenVideoOb ttFullScreenVideoOb = null;
        try {
            if (bnAdV2Entity.getBnAdObject() instanceof BnCsjAdObject) {
                ttFullScreenVideoOb = ((BnCsjAdObject) bnAdV2Entity.getBnAdObject()).getTtFullScreenVideoOb();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ttFullScreenVideoOb == null) {
            showLog("get fullscreen ad cache error");
            onMoveResult.result(Constant.AD_ERROR, "获取广告失败");
        } else {
            showLog("get fullscreen ad cache success");
            playFullScreenMove(bnAdV2Entity, ttFullScreenVideoOb, onMoveResult);
        }
    }

    /**
     * Has the same AD_SHOW guard as playMove. The listener has no reward callback, and a skip here
     * is reported as AD_SKIP with a "skip" upload rather than as an error.
     */
    public void playFullScreenMove(final BnAdV2Entity bnAdV2Entity, TTFullScreenVideoOb ttFullScreenVideoOb, final OnMoveResult onMoveResult) {
        if (bnAdV2Entity.getAdState() == BnAdV2Entity.AD_SHOW) {
            showLog("move onVideoError the state is 1");
            showError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "当前视频正在播放，请勿重复播放");
            onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_show_ad_now));
            return;
        }
        ttFullScreenVideoOb.setFullScreenVideoObInteractionListener(new TTFullScreenVideoOb.FullScreenVideoObInteractionListener() {
            @Override
            public void onObShow() {
                showLog("ful move onAdShow");
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_SHOW);
                bnAdV2Entity.uploadAction("view", null);
                onMoveResult.result(Constant.AD_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
            }

            @Override
            public void onObVideoBarClick() {
                showLog("ful move onAdVideoBarClick");
                bnAdV2Entity.uploadAction("click", null);
                onMoveResult.result(Constant.AD_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));
            }

            @Override
            public void onObClose() {
                showLog("ful move onAdClose");
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_CLOSE);
                onMoveResult.result(Constant.AD_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
            }

            @Override
            public void onVideoComplete() {
                showLog("ful move onVideoComplete");
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_FINISH);
            }

            @Override
            public void onSkippedVideo() {
                showLog("ful move onSkippedVideo");
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_SKIP);
                bnAdV2Entity.uploadAction("skip", null);
                onMoveResult.result(Constant.AD_SKIP, UIManager.getText(BnR.string.bn_tips_ad_skip));
            }
        });
        // Needs an Activity from getSadContext. Without one it uploads "err" directly and reports
        // AD_ERROR but leaves the entity's state as it was, unlike playMove, which calls
        // showError.
        Context context = BnSmallManager.getInstance().getSadContext();
        if (context instanceof Activity) {
            ttFullScreenVideoOb.showFullScreenVideoOb((Activity) context);
        } else {
            showLog("move onVideoError");
            Map<String, String> value = new HashMap<>();
            value.put("code", String.valueOf(Constant.BNQD_UPLOAD_ERROR_LOGIC));
            value.put("msg", "激励视频播放错误，获取页面失败");
            bnAdV2Entity.uploadAction("err", value);
            onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
        }
    }

    /**
     * Loads one native express ad and hands it to a CsjInfoflowAd, whose callbacks give the
     * caller's result. Unlike the video paths there is no watchdog, and AD_LOAD is set only after
     * the slot id check.
     */
    public void loadingInfoflowAd(final BnAdV2Entity bnAdV2Entity, final OnInfoflowResult onInfoflowResult) {
        if (onInfoflowResult == null) {
            return;
        }
        showLog("start loading csj infoflow ad");
        if (!isInit) {
            showLog("don`t init csj");
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告未进行初始化或者初始化失败，无法加载");
            onInfoflowResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init), bnAdV2Entity);
            return;
        }
        TTObNative mTTAdNative = ttAdManager.createObNative(context);
        String codeId = null;
        try {
            codeId = bnAdV2Entity.getAdData().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)) {
            showLog("the codeId is null");
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告位ID为空，请传入有效的广告位ID");
            onInfoflowResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error_id_null), bnAdV2Entity);
            return;
        }
        bnAdV2Entity.updateAdState(BnAdV2Entity.AD_LOAD);
        // The express view size defaults to 350 x 350. The params values go through String.valueOf
        // before parsing, so an Integer 300 and the String "300" both give 300.0f.
        HashMap<String, Object> params = bnAdV2Entity.getParams();
        float width = 350;
        float height = 350;
        if (params != null) {
            if (params.containsKey("width")) {
                width = Float.parseFloat(String.valueOf(params.get("width")));
            }
            if (params.containsKey("height")) {
                height = Float.parseFloat(String.valueOf(params.get("height")));
            }
        }

        TTObSlot adSlot = null;
        try {
            // Requests a single ad (setObCount(1)) at the express size worked out above, with
            // 640x320 images.
            adSlot = new TTObSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setObCount(1)
                    .setExpressViewAcceptedSize(width, height)
                    .setImageAcceptedSize(640, 320)
                    .build();
        } catch (Exception e) {
            showLog("infoflow create AdSlot error, " + e.getMessage());
            e.printStackTrace();
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告对象失败");
            onInfoflowResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_create_ad_error), bnAdV2Entity);
            return;
        }
        try {
            // The CsjInfoflowAd is built with getLadContext and set on the entity before the
            // request, so the entity holds it even when the load later fails.
            final CsjInfoflowAd csjInfoflowAd = new CsjInfoflowAd(BnSmallManager.getInstance().getLadContext());
            bnAdV2Entity.setBnInfoflowAd(csjInfoflowAd);
            mTTAdNative.loadNativeExpressOb(adSlot, new TTObNative.NativeExpressObListener() {

                @Override
                public void onError(int code, String message) {
                    showLog("infoflow error, " + code + "  " + message);
                    loadError(bnAdV2Entity, code, message);
                    onInfoflowResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(code, message), bnAdV2Entity);
                }

                @Override
                public void onNativeExpressObLoad(List<TTNativeExpressOb> ads) {
                    // A null or empty list counts as a load failure with the logic error code.
                    if (ads == null || ads.isEmpty()) {
                        loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "信息流广告加载失败");
                        onInfoflowResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_loading_error), bnAdV2Entity);
                    } else {
                        // Only the first ad in the list is used.
                        final TTNativeExpressOb expressAd = ads.get(0);
                        if (expressAd != null) {
                            // The ad is handed to csjInfoflowAd before render() is called. The
                            // caller hears AD_LOAD or AD_ERROR from its success or fail callback,
                            // not from this load callback.
                            csjInfoflowAd.load(expressAd, bnAdV2Entity, new CsjInfoflowAd.OnLoadListener() {
                                @Override
                                public void success(CsjInfoflowAd csjInfoflowAd) {
                                    onInfoflowResult.result(Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_success), bnAdV2Entity);
                                }

                                @Override
                                public void fail(int code, String msg) {
                                    loadError(bnAdV2Entity, code, msg);
                                    onInfoflowResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(code, msg), bnAdV2Entity);
                                }
                            });
                            showLog("infoflow ad will render");
                            expressAd.render();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showLog("load infoflow catch " + e.getMessage());
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "信息流广告加载失败");
            onInfoflowResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_loading_error), bnAdV2Entity);
        }
    }

    /**
     * banner广告
     */
    public void showBannerAd(final BnAdV2Entity bnAdV2Entity, final OnBannerAdResult onBannerAdResult) {
        if (onBannerAdResult == null) {
            return;
        }
        if (!isInit) {
            showLog("show banner ad error, don`t init csj");
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "广告未进行初始化或者初始化失败，无法加载");
            onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init));
            return;
        }
        TTObNative mTTAdNative = ttAdManager.createObNative(context);
        String codeId = null;
        try {
            codeId = bnAdV2Entity.getAdData().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)) {
            showLog("the codeId is null");
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告位ID为空，请传入有效的广告位ID");
            onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error_id_null));
            return;
        }
        TTObSlot adSlot = null;
        try {
            //设置广告参数
            adSlot = new TTObSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 300)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告对象失败");
            onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_create_ad_error));
            return;
        }
        showLog("start banner");
        mTTAdNative.loadBannerOb(adSlot, new TTObNative.BannerObListener() {
            @Override
            public void onError(int code, String message) {
                showLog("bannner error " + code + "  " + message);
                loadError(bnAdV2Entity, code, message);
                onBannerAdResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(code, message));
            }

            @Override
            public void onBannerObLoad(TTBannerOb ttBannerOb) {
                showLog("bannner onBannerAdLoad ");

                final View bannerView = ttBannerOb.getBannerView();
                // A null banner view reports AD_ERROR to the caller but skips loadError, so the
                // state does not change and there is no upload.
                if (bannerView == null) {
                    showLog("the codeId is null");
                    onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
                    return;
                }
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_LOAD_SUCCESS);
                bnAdV2Entity.uploadAction("load", null);

                // Layout defaults are location "7", full width, wrapped height, a 3000 ms slide
                // interval and no offsets. The params give offsets and size as percentages of the
                // screen, and the interval in seconds.
                HashMap<String, Object> params = bnAdV2Entity.getParams();
                int offsetX = 0;
                int offsetY = 0;
                String location = "7";
                int width = FrameLayout.LayoutParams.MATCH_PARENT;
                int height = FrameLayout.LayoutParams.WRAP_CONTENT;
                int time = 3 * 1000;
                int screenWidth = DeviceInfoManager.getScreenWidth(BnSmallManager.getInstance().getContext());
                int screenHeight = DeviceInfoManager.getScreenHeight(BnSmallManager.getInstance().getContext());
                if (params != null) {
                    if (params.containsKey("location")) {
                        location = (String) params.get("location");
                    }
                    if (params.containsKey("offsetX")) {
                        try {
                            offsetX = Integer.parseInt((String) params.get("offsetX"));
                            // Integer math divides first. With screenWidth = 1080 and offsetX = "10": 1080 /
                            // 100 = 10, then 10 * 10 = 100 px. A value that does not parse leaves
                            // offsetX at the raw or previous number.
                            offsetX = screenWidth / 100 * offsetX;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (params.containsKey("offsetY")) {
                        try {
                            offsetY = Integer.parseInt((String) params.get("offsetY"));
                            // Same percentage rule as offsetX. With screenHeight 1920 and "5":
                            // 1920 / 100 = 19, then 19 * 5 = 95 px.
                            offsetY = screenHeight / 100 * offsetY;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The width percentage is applied only when the screen width is known
                    // (non-zero). With 1080 and "50": 10 * 50 = 540 px. A non-String value throws
                    // a ClassCastException, which is caught here and leaves MATCH_PARENT in place.
                    if (params.containsKey("width")) {
                        if (screenWidth != 0) {
                            try {
                                width = Integer.parseInt((String) params.get("width"));
                                width = screenWidth / 100 * width;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The height percentage is read from the "hight" key, and it is applied only
                    // when screenHeight is non-zero. With 1920 and "10": 19 * 10 = 190 px.
                    if (params.containsKey("hight")) {
                        if (screenHeight != 0) {
                            try {
                                height = Integer.parseInt((String) params.get("hight"));
                                height = screenHeight / 100 * height;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The interval is given in seconds and converted to ms: "5" becomes 5000. A
                    // value that cannot be read keeps the 3000 ms default.
                    if (params.containsKey("interval")) {
                        try {
                            time = Integer.parseInt((String) params.get("interval"));
                            time = time * 1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // getBannerLocation maps the location string to a gravity, and the offsets are
                // applied as the left and top margins.
                int gravity = getBannerLocation(location);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.gravity = gravity;
                layoutParams.leftMargin = offsetX;
                layoutParams.topMargin = offsetY;
                bannerView.setLayoutParams(layoutParams);
                // The banner is attached to the main content view. If that view is null, the
                // caller gets AD_ERROR, even though the state is already AD_LOAD_SUCCESS and
                // "load" has been uploaded.
                final ViewGroup contentView = SdkUtils.getMainContentView();
                if (contentView == null) {
                    showLog("get viewgroup is null");
                    onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
                    return;
                }

                // The slide interval is set and the view is added before the interaction listeners
                // are attached.
                ttBannerOb.setSlideIntervalTime(time);
                contentView.addView(bannerView);


                //设置广告互动监听回调
                ttBannerOb.setBannerInteractionListener(new TTBannerOb.ObInteractionListener() {
                    @Override
                    public void onObClicked(View view, int type) {
                        showLog("bannner onAdClicked " + type);
                        bnAdV2Entity.uploadAction("click", null);
                        // type is zero-based and shown one-based in the message: type 0 gives
                        // "点击第1个banner".
                        onBannerAdResult.result(Constant.AD_CLICK, "点击第" + (type + 1) + "个banner");
                    }

                    @Override
                    public void onObShow(View view, int type) {
                        showLog("bannner onAdShow " + type);
                        bnAdV2Entity.updateAdState(BnAdV2Entity.AD_SHOW);
                        bnAdV2Entity.uploadAction("view", null);
                        onBannerAdResult.result(Constant.AD_SHOW, "Banner广告展示");
                    }
                });
                // Choosing a dislike option removes this banner view from the content view and
                // marks the entity AD_CLOSE; cancelling only logs.
                ttBannerOb.setShowDislikeIcon(new TTObDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        showLog("bannner onSelected " + position + "  " + value);
                        contentView.removeView(bannerView);
                        bnAdV2Entity.updateAdState(BnAdV2Entity.AD_CLOSE);
                        onBannerAdResult.result(Constant.AD_CLOSE, "Banner关闭");
                    }

                    @Override
                    public void onCancel() {
                        showLog("bannner onCancel ");
                    }
                });
            }
        });
    }

    /**
     * Checks the container and the slot id, reads the show time, then calls getSplashAd. Its
     * callbacks are turned into uploads, states and results here; both skip and time end end up as
     * AD_CLOSE.
     */
    public void showSplashAd(final BnAdV2Entity bnAdV2Entity, final ViewGroup viewGroup, final OnSplashResult onSplashResult) {
        SmallLog.show("CsjAdManager", "start csj splash Ad");
        if (onSplashResult == null) {
            return;
        }
        // A null container uploads "err" directly and reports AD_ERROR without changing the
        // entity's state.
        if (viewGroup == null) {
            Map<String, String> value = new HashMap<>();
            value.put("code", String.valueOf(Constant.BNQD_UPLOAD_ERROR_LOGIC));
            value.put("msg", "加载开屏页错误，无展示页面");
            bnAdV2Entity.uploadAction("err", value);
            onSplashResult.result(Constant.AD_ERROR, "加载开屏页错误，无展示页面");
            return;
        }

        String codeId = null;
        try {
            codeId = bnAdV2Entity.getAdData().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)) {
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告位ID为空，请传入有效的广告位ID");
            onSplashResult.result(Constant.AD_ERROR, "获取广告位ID为空，请传入有效的广告位ID");
            return;
        }
        // Defaults to 5 and is overridden by the "showTime" param parsed as an int; a value that
        // cannot be parsed keeps 5. The result is passed as getSplashAd's timeoutMs argument.
        int countDown = 5;
        if (bnAdV2Entity.getParams() != null) {
            if (bnAdV2Entity.getParams().containsKey("showTime")) {
                try {
                    countDown = Integer.parseInt((String) bnAdV2Entity.getParams().get("showTime"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        getSplashAd(codeId, countDown, viewGroup, new OnSplashAdListener() {
            @Override
            public void onStart() {
                SmallLog.show("CsjAdManager", "splash onStart");
            }

            @Override
            public void onError(int code, String message) {
                SmallLog.show("CsjAdManager", "splash onError, " + code + "  " + message);
                loadError(bnAdV2Entity, code, message);
                onSplashResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(code, message));
            }

            @Override
            public void onTimeOut() {
                SmallLog.show("CsjAdManager", "splash onTimeOut");
                loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "开屏广告超时");
                onSplashResult.result(Constant.AD_ERROR, "开屏广告超时");
            }

            @Override
            public void onClick(View view, int type) {
                SmallLog.show("CsjAdManager", "splash onClick");
                bnAdV2Entity.uploadAction("click", null);
                onSplashResult.result(Constant.AD_CLICK, "开屏页点击");
            }

            @Override
            public void onShow(View view, int type) {
                SmallLog.show("CsjAdManager", "splash onShow");
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_SHOW);
                bnAdV2Entity.uploadAction("view", null);
                onSplashResult.result(Constant.AD_SHOW, "展示开屏页");
            }

            @Override
            public void onSkip() {
                SmallLog.show("CsjAdManager", "splash onSkip");
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_CLOSE);
                onSplashResult.result(Constant.AD_CLOSE, "跳过开屏页");
            }

            @Override
            public void onTimeEnd() {
                SmallLog.show("CsjAdManager", "splash onTimeEnd");
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_CLOSE);
                onSplashResult.result(Constant.AD_CLOSE, "开屏页关闭");
            }
        });
    }

    /**
     * Lower-level splash loader that works without an entity: it reports through
     * OnSplashAdListener and adds the splash view to the container it is given.
     */
    public void getSplashAd(String codeId, int timeoutMs,
                            final ViewGroup viewGroup,
                            final OnSplashAdListener onSplashAdListener) {
        // With no listener nothing is loaded, since no outcome could be reported.
        if (onSplashAdListener == null) {
            return;
        }
        // Before a successful init, this reports onError with the logic error code instead of
        // loading.
        if (!isInit) {
            onSplashAdListener.onError(Constant.BNQD_UPLOAD_ERROR_LOGIC, UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init));
            return;
        }
        TTObNative mTTAdNative = ttAdManager.createObNative(context);

        TTObSlot adSlot = null;
        try {
            // The splash slot asks for 1080x1800 images.
            adSlot = new TTObSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1800)
                    .build();
        } catch (Exception e) {
            SmallLog.show("CsjAdManager", " create AdSlot error, " + e.getMessage());
            e.printStackTrace();
            // Failures found locally in this method use code 0, while SDK failures pass the SDK's
            // own code.
            onSplashAdListener.onError(0, "创建广告内部错误");
            return;
        }

        // onStart fires only after the slot is built, just before the load request; earlier
        // failures skip it.
        onSplashAdListener.onStart();
        mTTAdNative.loadSplashOb(adSlot, new TTObNative.SplashObListener() {
            @Override
            public void onError(int code, String message) {
                onSplashAdListener.onError(code, message);
            }

            @Override
            public void onTimeout() {
                onSplashAdListener.onTimeOut();
            }

            @Override
            public void onSplashObLoad(TTSplashOb ttSplashOb) {
                // A null splash object from the SDK is reported as an error with code 0.
                if (ttSplashOb == null) {
                    onSplashAdListener.onError(0, "广告不存在");
                    return;
                }
                try {
                    // The splash view is added to the caller's container. If addView throws, for
                    // example because the view already has a parent, the listener gets onError
                    // with code 0 and no interaction listener is attached.
                    viewGroup.addView(ttSplashOb.getSplashView());
                } catch (Exception e) {
                    e.printStackTrace();
                    SmallLog.show("CsjAdManager", " csj splash add view error, " + e.getMessage());
                    onSplashAdListener.onError(0, "广告页面创建失败");
                    return;
                }
                //设置SplashView的交互监听器
                ttSplashOb.setSplashInteractionListener(new TTSplashOb.ObInteractionListener() {
                    @Override
                    public void onObClicked(View view, int type) {
                        onSplashAdListener.onClick(view, type);
                    }

                    @Override
                    public void onObShow(View view, int type) {
                        onSplashAdListener.onShow(view, type);
                    }

                    @Override
                    public void onObSkip() {
                        onSplashAdListener.onSkip();
                    }

                    @Override
                    public void onObTimeOver() {
                        onSplashAdListener.onTimeEnd();
                    }
                });
            }
        });
    }

    /**
     * Callbacks from getSplashAd: onStart just before the request, onError for both local and SDK
     * failures, onTimeOut for a load timeout, and the rest passed on from the splash view's
     * interaction events.
     */
    public interface OnSplashAdListener {
        void onStart();

        void onError(int code, String message);

        /**
         * onTimeOut comes from the SDK's load timeout, while onTimeEnd comes from onObTimeOver
         * once the splash has been shown.
         */
        void onTimeOut();

        void onClick(View view, int type);

        void onShow(View view, int type);

        void onSkip();

        void onTimeEnd();
    }
}
