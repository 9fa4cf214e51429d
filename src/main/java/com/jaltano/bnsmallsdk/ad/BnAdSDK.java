/*
 * Loads and shows ads per ad position, turning on the platform SDKs that the SDK type and function
 * switches select. A BnAdProcess from BnAdV2ModelNew holds each position's loading and showing
 * flags, its lock and its caches. Showing goes from showAdFromCache through loadAd and getAdData,
 * which uses the cached server list or asks MainModel. afterGetAdData builds entities and
 * loadingAd loads them on a thread pool, with BnCountDownUtils merging the results. showAd then
 * runs on the main looper. init must run first, or every switch stays false.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.csjad.CsjAdManager;
import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.ad.entity.BnAdDailyV2Entity;
import com.jaltano.bnsmallsdk.ad.entity.BnAdProcess;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.ad.facebook.FacebookAdManager;
import com.jaltano.bnsmallsdk.ad.gdtad.GdtAdManager;
import com.jaltano.bnsmallsdk.ad.google.GoogleAdManager;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.BnAdRunnable;
import com.jaltano.bnsmallsdk.utils.BnAdThreadPoolExecutor;
import com.jaltano.bnsmallsdk.utils.BnCountDownUtils;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告管理
 */
public class BnAdSDK {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BnAdSDK bnAdSDK = null;
    private Context context;
    /**
     * init sets these switches; the CSJ/GDT pair or the Google/Facebook pair is read, chosen by
     * the SDK type.
     */
    private boolean switchCsj = false;
    private boolean switchGdt = false;
    private boolean switchGoogle = false;
    private boolean switchFacebook = false;

    /**
     * Lazy singleton: the unlocked null check skips synchronisation after creation, and the locked
     * recheck stops two threads from both creating an instance.
     */
    public static BnAdSDK getInstance() {
        if (bnAdSDK == null) {
            synchronized (BnAdSDK.class) {
                if (bnAdSDK == null) {
                    bnAdSDK = new BnAdSDK();
                }
            }
        }
        return bnAdSDK;
    }

    private void showLog(String msg) {
        SmallLog.show("BnAdSDK", msg);
    }

    /**
     * 初始化广告
     */
    public void init() {
        // Google and Facebook init cast this same context to Activity, so any other Context there
        // throws ClassCastException.
        context = BnSmallManager.getInstance().getContext();
        // Type 2 reads the overseas switches, which default to off when unset; the other branch's
        // CSJ and GDT switches default to on.
        if (BnSmallManager.getInstance().getSdkType() == 2) {//海外版初始化海外广告
            showLog("init ad, type is overseas");
            switchGoogle = SdkUtils.functionSwitch("BN_SWITCH_GOOGLE_SDK", false);//google sdk是否有
            switchFacebook = SdkUtils.functionSwitch("BN_SWITCH_FACEBOOK_SDK", false);//facebook sdk是否有
        } else {//非海外版初始化穿山甲和广点通广告
            switchCsj = SdkUtils.functionSwitch("BN_SWITCH_CSJ_SDK", true);//聚合sdk是否有
            switchGdt = SdkUtils.functionSwitch("BN_SWITCH_GDT_SDK", true);//广点通sdk是否有
        }
        if (switchCsj) {
            showLog("will init csj function");
            CsjAdManager.getInstance().init(context);
        }
        if (switchGdt) {
            showLog("will init gdt function");
            // Only the instance is obtained here; unlike the other platforms, no init call is
            // made.
            GdtAdManager.getInstance();
        }
        if (switchGoogle) {
            showLog("will init google ad function");
            // The manager is created once and reused, but its init runs again on each call to
            // init.
            if (googleAdManager == null) {
                googleAdManager = new GoogleAdManager();
            }
            googleAdManager.init((Activity) BnSmallManager.getInstance().getContext());
        }
        if (switchFacebook) {
            showLog("will init facebook ad function");
            if (facebookAdManager == null) {
                facebookAdManager = new FacebookAdManager();
            }
            facebookAdManager.init((Activity) BnSmallManager.getInstance().getContext());
        }
    }

    /**
     * Created lazily in init, only when the matching switch is on; otherwise they stay null.
     */
    private GoogleAdManager googleAdManager;//google广告
    private FacebookAdManager facebookAdManager;//facebook广告

    /**
     * 预加载广告
     *
     * @param operateType 加载类型，1为显示时加载
     * @param adPosId     广告位id
     * @param params      参数
     * @param callBack    加载情况返回值
     */
    public void loadAd(int operateType, String adPosId, HashMap<String, Object> params, BnShowAdCallBack callBack) {
        // operateType 0 preloads, and 1 loads for showing. Only type 0 is guarded by the isLoading
        // flag.
        showLog("will load ad " + operateType);
        final BnAdProcess adProcess = BnAdV2ModelNew.getInstance().getAdProcess(adPosId);
        // Example: two preloads for one position start together. The first flips isLoading false
        // to true; the second's compareAndSet fails, so it gets fail with category 0 and no load
        // starts.
        if (operateType == 0 && !adProcess.getIsLoading().compareAndSet(false, true)) {//如果正在加载中
            showLog("the ad loading now");
            callBack.fail(adPosId, params, 0, "当前广告正在加载，请勿重复加载");
            return;
        }
        showLog("will into lock");
        adProcess.startLoad();
        showLog("into lock");
        // A show-time load first tries the finished cache, so a ready ad is not loaded twice.
        if (operateType == 1) {//显示时加载，有缓存则直接显示
            BnAdV2Entity cacheData = adProcess.getCacheData();
            if (cacheData != null) {//有缓存，就显示缓存
                showLog("show ad form load get cache success");
                // The lock is released here by hand because this branch returns before getAdData
                // and the load path.
                adProcess.lock.unlock();
                showAd(cacheData, adProcess, callBack);
                return;
            }
        }
        getAdData(adPosId, params, adProcess, callBack);
    }

    /**
     * 加载广告
     *
     * @param adList        广告信息集合
     * @param adProcess     广告加载进度
     * @param bnShowAdCallBack 加载情况返回值
     */
    public void loadingAd(List<BnAdV2Entity> adList, final BnAdProcess adProcess, final BnShowAdCallBack bnShowAdCallBack) {
        // The counter belongs to this adProcess and reports once for the whole batch. A null
        // result means no entity loaded and becomes AD_ERROR; anything else is passed on as
        // AD_LOAD.
        BnCountDownUtils bnCountDownUtils = new BnCountDownUtils(adProcess, new BnCountDownUtils.OnCallBack() {
            @Override
            public void allResult(BnAdV2Entity bnAdV2Entity) {
                if (bnAdV2Entity != null) {
                    bnShowAdCallBack.result(bnAdV2Entity, Constant.AD_LOAD, "广告加载完成");
                } else {
                    bnShowAdCallBack.result(null, Constant.AD_ERROR, "广告加载错误");
                }
            }
        });
        // Each entity is loaded on its own pool task, so the loads run concurrently and finish in
        // no fixed order.
        for (int i = 0; i < adList.size(); i++) {
            showLog("start to load a ad");
            BnAdRunnable bnAdRunnable = new BnAdRunnable();
            bnAdRunnable.setData(adList.get(i));
            bnAdRunnable.setOnRunnableRunListener(new BnAdRunnable.OnRunnableRunListener() {
                @Override
                public void onRun(BnAdV2Entity bnAdV2Entity) {
                    // A new BnAdHelper per task keeps each load's helper state apart; every helper
                    // reports into the shared counter.
                    new BnAdHelper().loadAdFromType(bnAdV2Entity, bnCountDownUtils);
                }
            });
            BnAdThreadPoolExecutor.getInstance().execute(bnAdRunnable);
        }
        // The handler is created after every task has been queued.
        adProcess.creatHandler();
    }

    /**
     * 显示广告
     *
     * @param adPosId  广告位id
     * @param params   参数
     * @param callBack 显示情况返回值
     */
    public void showAdFromCache(String adPosId, HashMap<String, Object> params, BnShowAdCallBack callBack) {
        showLog("will show ad");
        BnAdProcess bnAdProcess = BnAdV2ModelNew.getInstance().getAdProcess(adPosId);
        // isShow allows one show per position at a time. Each later exit path (the showAd
        // callbacks and the load result and failure callbacks below) resets it to false, or the
        // position could never show again.
        if (!bnAdProcess.getIsShow().compareAndSet(false, true)) {//如果正在显示中
            showLog("the ad show now");
            callBack.fail(adPosId, params, 0, "当前广告正在播放，请勿重复播放广告");
            return;
        }
        BnAdV2Entity cacheData = bnAdProcess.getCacheData();
        // A cached ad is shown at once, with no network or load step.
        if (cacheData != null) {
            showLog("get cache success before loading");
            showAd(cacheData, bnAdProcess, callBack);
            return;
        }
        // With no cache, this loads with type 1 and shows the result, so the caller gets one
        // callback for load plus show.
        loadAd(1, adPosId, params, new BnShowAdCallBack() {
            @Override
            public void result(BnAdV2Entity bnAdV2Entity, int status, String msg) {
                showLog("loading ad result from show " + msg);
                if (status == Constant.AD_LOAD) {
                    BnAdV2Entity cacheData = bnAdProcess.getCacheData();
                    // The process cache is preferred. The entity passed to result is used when
                    // that cache is missing or has no ad data.
                    if (cacheData == null || cacheData.getAdData() == null) {
                        cacheData = bnAdV2Entity;
                    }
                    showAd(cacheData, bnAdProcess, callBack);
                } else {
                    // A failed load clears isShow so a later show can be tried.
                    bnAdProcess.getIsShow().compareAndSet(true, false);
                    callBack.result(bnAdV2Entity, status, msg);
                }
            }

            @Override
            public void fail(String adPosId, HashMap<String, Object> params, int category, String msg) {
                showLog("loading ad fail from show " + msg);
                bnAdProcess.getIsShow().compareAndSet(true, false);
                callBack.fail(adPosId, params, category, msg);
            }
        });
    }

    /**
     * 显示广告
     *
     * @param cacheAdData 广告类
     * @param bnAdProcess 加载进程
     * @param callBack    显示情况返回值
     */
    private void showAd(final BnAdV2Entity cacheAdData, final BnAdProcess bnAdProcess, final BnShowAdCallBack callBack) {
        showLog("show ad start");
        try {
            // Posting to the main looper runs the show on the UI thread, even when the load
            // callback came from a pool thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BnAdShowHelper.getInstance().showAd(cacheAdData, new BnShowAdCallBack() {
                        @Override
                        public void result(BnAdV2Entity bnAdV2Entity, int status, String msg) {
                            showLog("show ad result " + msg);
                            bnAdProcess.getIsShow().compareAndSet(true, false);
                            callBack.result(bnAdV2Entity, status, msg);
                        }

                        @Override
                        public void fail(String adPosId, HashMap<String, Object> params, int category, String msg) {
                            showLog("show ad fail " + msg);
                            bnAdProcess.getIsShow().compareAndSet(true, false);
                            callBack.fail(adPosId, params, category, msg);
                        }
                    });
                }
            });
        } catch (Exception e) {
            showLog("show ad error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取广告信息
     *
     * @param adpos_id    广告位id
     * @param params      参数
     * @param bnAdProcess 加载进程
     * @param callBack    获取情况返回值
     */
    public void getAdData(String adpos_id, HashMap<String, Object> params, final BnAdProcess bnAdProcess, final BnShowAdCallBack callBack) {
        // The server list is reused when present, so the server is asked only while the process
        // has no list cached.
        List<AdObtainV2Entity> httpAdCache = bnAdProcess.getHttpAdCache();
        if (httpAdCache != null) {//获取过广告
            showLog("get data cache from request success");
            afterGetAdData(adpos_id, params, httpAdCache, bnAdProcess, callBack);
            return;
        }
        new MainModel().showAd(adpos_id, new MainModel.ShowAdCallBack() {
            @Override
            public void result(int status, String msg, List<AdObtainV2Entity> list) {
                // Status 1 is success, but a null or empty list is still reported through
                // loadError, so no entity load starts without data.
                if (status == 1) {
                    if (list == null || list.isEmpty()) {
                        showLog("get ad data is null");
                        loadError(bnAdProcess, adpos_id, params, 0, UIManager.getText(BnR.string.bn_tips_get_ad_error), callBack);
                        return;
                    }
                    showLog("get ad data success from request");
                    bnAdProcess.setHttpAdCache(list);
                    afterGetAdData(adpos_id, params, list, bnAdProcess, callBack);
                } else {
                    // The server message follows the localized error text, joined by a full-width
                    // comma.
                    loadError(bnAdProcess, adpos_id, params, 0, UIManager.getText(BnR.string.bn_tips_get_ad_error) + "，" + msg, callBack);
                }
            }
        });
        // creatHandler is called right after the request is started, without waiting for its
        // callback.
        bnAdProcess.creatHandler();
    }

    /**
     * 加载广告失败
     *
     * @param bnAdProcess 加载进度
     * @param adPosId     广告位id
     * @param params      参数
     * @param category    失败分类
     * @param message     失败原因
     * @param callBack    加载情况返回值
     */
    private void loadError(final BnAdProcess bnAdProcess, String adPosId, HashMap<String, Object> params, int category, String message, final BnShowAdCallBack callBack) {
        showLog("get ad data error from request " + message);
        // Clearing isLoading and ending the load lets the next preload for this position pass the
        // guard in loadAd.
        bnAdProcess.getIsLoading().compareAndSet(true, false);
        bnAdProcess.endLoad();
        //上报服务端
        // The error is reported with type 12 and a fresh, empty daily entity, so no per-ad details
        // go with it.
        StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_HTTP, message, new BnAdDailyV2Entity());

        callBack.fail(adPosId, params, category, message);
    }

    /**
     * 获取到广告信息后处理
     *
     * @param adpos_id    广告位id
     * @param params      参数
     * @param list        广告信息列表
     * @param bnAdProcess 加载进程
     * @param callBack    加载情况返回值
     */
    private void afterGetAdData(String adpos_id, HashMap<String, Object> params, List<AdObtainV2Entity> list, BnAdProcess bnAdProcess, BnShowAdCallBack callBack) {
        showLog("after get ad data success");
        // One BnAdV2Entity is built for each server item, in list order, and each reports a "req"
        // action before any load starts.
        List<BnAdV2Entity> adEntities = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            BnAdV2Entity bnAdV2Entity = new BnAdV2Entity();
            bnAdV2Entity.setData(adpos_id, params, list.get(j));
            adEntities.add(bnAdV2Entity);
            //上报sdk请求广告
            bnAdV2Entity.uploadAction("req", null);
        }
        loadingAd(adEntities, bnAdProcess, callBack);
    }

    /**
     * These getters return the values set by the last init; before init all four are false.
     */
    public boolean isSwitchCsj() {
        return switchCsj;
    }

    public boolean isSwitchGdt() {
        return switchGdt;
    }

    public boolean isSwitchGoogle() {
        return switchGoogle;
    }

    public boolean isSwitchFacebook() {
        return switchFacebook;
    }
}
