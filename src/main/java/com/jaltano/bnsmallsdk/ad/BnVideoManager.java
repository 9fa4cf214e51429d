/*
 * Runs a reward-video ad through a single shared instance. showMoveAd validates the entity and
 * allows only one video at a time. It then starts BnRewardVideoActivity from the SDK context with
 * the ad data and the current orientation, keeping the entity and the OnMoveResult listener. Later
 * events arrive as BN_VIDEO_* codes through bnVideoResult, which updates the entity's state,
 * uploads tracking actions and forwards a Constant code to the listener. clickAdButton handles
 * taps on the ad's button by reporting a click and starting a download through BnDownloadHelper,
 * using clickState to drop repeat taps.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.download.BnDownloadHelper;
import com.jaltano.bnsmallsdk.statistics.StatisticsModel;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.Map;

public class BnVideoManager  {

    private static BnVideoManager bnVideoManager;
    /**
     * Entity of the most recent request. bnVideoResult updates this one, so it must be set before
     * video events arrive.
     */
    private BnAdV2Entity bnAdV2Entity;
    /**
     * Used without a null check in bnVideoResult, so showMoveAd must have accepted a request
     * before any event that notifies the listener.
     */
    private OnMoveResult onMoveResult;
    //0 初始，1 正在展示，2 已结束
    private volatile int bnVideoState = 0;
    /**
     * Holds the helper created by the last accepted tap.
     */
    private BnDownloadHelper bnDownloadHelper;
    //0 idle ,1 clickig, 2 stop
    private int clickState;

    /**
     * Created lazily, with double-checked locking on the class so that concurrent first calls
     * build only one instance.
     */
    public static BnVideoManager getInstance() {

        if (bnVideoManager == null) {
            synchronized (BnVideoManager.class) {
                if (bnVideoManager == null) {
                    bnVideoManager = new BnVideoManager();
                }
            }
        }
        return bnVideoManager;
    }
    /**
     * Event codes passed to bnVideoResult. START, LOAD and CACHE only log; the others update the
     * entity, the listener, or both.
     */
    public final static int BN_VIDEO_START = 0;//视频开始记录
    public final static int BN_VIDEO_LOAD = 1;//视频加载成功
    public final static int BN_VIDEO_SHOW = 2;//视频展示
    public final static int BN_VIDEO_COMPLE = 3;
    public final static int BN_VIDEO_REWARDVERIFY=4;
    public final static int BN_VIDEO_ERROR = 5;
    public final static int BN_VIDEO_CLOSE = 6;
    public final static int BN_VIDEO_CLICK = 7;
    public final static int BN_VIDEO_CACHE = 8;


    private void showLog(String str){
        SmallLog.show("BnVideoManager", str);
    }

    /**
     * 展示视频广告接口
     */
    public void showMoveAd(BnAdV2Entity bnAdV2Entity, OnMoveResult onMoveResult) {
        showLog("start show bn move Ad");
        // Without a listener, nothing is checked or recorded.
        if (onMoveResult == null) {
            return;
        }
        Context sadContext = BnSmallManager.getInstance().getSadContext();
        //表示同时多次调用展示视频广告，直接返回错误，请稍后展示
        if (bnVideoState == 1) {
            //直接返回失败，回调回去
            showError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "当前视频正在加载，请勿重复展示");
            // The error is recorded on the duplicate request's entity; the running video's stored
            // entity and listener stay in place.
            onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_show_ad_now));
            return;
        }
        if (bnAdV2Entity == null || bnAdV2Entity.getAdData() == null) {
            showError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告数据失败");
            onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error_id_null));
            return;
        }


        // Stored before the ID and Activity checks, so a request rejected below still replaces the
        // entity that later events update.
        this.bnAdV2Entity = bnAdV2Entity;
        String adId = null;
        // Any exception while reading the ID leaves adId null, which leads to the empty-ID error
        // below.
        try {
            adId = bnAdV2Entity.getAdData().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(adId)) {
            showLog("the adId is null");
            showError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告ID为空，请传入有效的广告ID");
            onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error_id_null));
            return;
        }

        // The video page is started from this context, so it must be an Activity.
        if (!(sadContext instanceof Activity)) {
            showError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "展示视频广告需要Activity");
            onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_ad_show_error));
            return;
        }
        // Marked as showing only after every check has passed, so rejected calls never block later
        // ones.
        bnVideoState = 1;
        this.onMoveResult = onMoveResult;
        Intent intent = new Intent(sadContext, BnRewardVideoActivity.class);
        // Orientation is passed as a string: "0" for landscape and "1" for anything else.
        if (sadContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横向展示
            intent.putExtra("orientation","0");
        } else {
            intent.putExtra("orientation", "1");
        }
        Bundle bundle = new Bundle();
        // Only the ad data goes into the bundle, not the whole entity.
        bundle.putSerializable("ad_data", bnAdV2Entity.getAdData());
        intent.putExtra("bn_bundle", bundle);
        sadContext.startActivity(intent);
    }




    /**
     * Does nothing for a null entity. Otherwise it marks the entity AD_ERROR and uploads an "err"
     * action whose code and msg are sent as strings.
     */
    private void showError(BnAdV2Entity bnAdV2Entity, int code, String msg) {
        if (bnAdV2Entity == null) {
            return;
        }
        bnAdV2Entity.updateAdState(BnAdV2Entity.AD_ERROR);
        Map<String, String> map = new HashMap<>();
        map.put("code",String.valueOf(code));
        map.put("msg",msg);
        bnAdV2Entity.uploadAction("err", map);
    }

    /**
     * 视频的消息回调，用于更新广告的状态
     */
    public void bnVideoResult(int type, String msg) {
        // Only BN_VIDEO_ERROR and BN_VIDEO_CLOSE move bnVideoState to 2. A video that sends
        // neither keeps later showMoveAd calls rejected.
        switch (type) {
            case BN_VIDEO_START:
                showLog("bn video start");
                break;
            case BN_VIDEO_LOAD:
                showLog("bn video load");
                break;
            case BN_VIDEO_SHOW:
                showLog("bn video show");
                if (bnAdV2Entity != null) {
                    bnAdV2Entity.updateAdState(BnAdV2Entity.AD_SHOW);
                    bnAdV2Entity.uploadAction("view", null);
                }
                onMoveResult.result(Constant.AD_SHOW,UIManager.getText(BnR.string.bn_tips_ad_show));
                break;
            // Completion marks the entity AD_LOAD_SUCCESS and uploads a "load" action; the
            // listener is not called.
            case BN_VIDEO_COMPLE:
                showLog("bn video comple");
                if (bnAdV2Entity != null) {
                    bnAdV2Entity.updateAdState(BnAdV2Entity.AD_LOAD_SUCCESS);
                    bnAdV2Entity.uploadAction("load", null);
                }
                break;
            case BN_VIDEO_REWARDVERIFY:
                showLog("bn video reward");
                if (bnAdV2Entity != null) {
                    // The reward upload sends verify "1" together with empty "namd" and "amount"
                    // values.
                    Map<String, String> rewardMap = new HashMap<>();
                    rewardMap.put("verify", "1");
                    rewardMap.put("namd", "");
                    rewardMap.put("amount", "");
                    bnAdV2Entity.updateAdState(BnAdV2Entity.AD_REWARD);
                    bnAdV2Entity.uploadAction("reward", rewardMap);
                }
                onMoveResult.result(Constant.AD_ENCOURAGE,UIManager.getText(BnR.string.bn_tips_ad_show_complete));
                break;

            case BN_VIDEO_ERROR:
                bnVideoState = 2;
                showLog("bn video error");
                if (bnAdV2Entity != null ) {
                    showError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, UIManager.getText(BnR.string.bn_tips_ad_show_error));
                }
                // The caller's msg is passed on as it is, rather than a resource text.
                onMoveResult.result(Constant.AD_ENCOURAGE,msg);

                break;
            case BN_VIDEO_CLOSE:
                bnVideoState = 2;
                showLog("bn video close");
                if (bnAdV2Entity != null) {
                    bnAdV2Entity.updateAdState(BnAdV2Entity.AD_CLOSE);
                }
                onMoveResult.result(Constant.AD_CLOSE,UIManager.getText(BnR.string.bn_tips_ad_close));
                break;
            // Reached from clickAdButton on each accepted tap.
            case BN_VIDEO_CLICK:
                showLog("bn video click");
                if (bnAdV2Entity != null ) {
                    bnAdV2Entity.uploadAction("click", null);
                }
                onMoveResult.result(Constant.AD_CLICK,UIManager.getText(BnR.string.bn_tips_ad_click));
                break;
            case BN_VIDEO_CACHE:

                SmallLog.show("BnVideoManager", "bn video cache");
                break;

        }
    }

    public void clickAdButton(Bitmap bitmap, String title, String url, String packName) throws Exception {

        // The click statistic is uploaded on every tap, before the repeat check. A null entity, ad
        // data or ad info throws from here to the caller.
        new StatisticsModel().uploadBnVideoClick(bnAdV2Entity.getAdData().getBn_adinfo().getMonitor_url(),
                bnAdV2Entity.getAdData().getAdunion_adid(), "3",
                bnAdV2Entity.getAdpos_id(), null);
        // Both 1 (downloading) and 2 (stopped) ignore the tap, so a stopped download keeps
        // blocking taps until the listener reports close, complete or startAgain.
        if (clickState > 0) {
            showLog("click now , do not repeat");
            return;
        }

        Context sadContext = BnSmallManager.getInstance().getSadContext();
        bnVideoResult(BN_VIDEO_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));

        clickState = 1;
        showLog("will start action click");
        // Transitions: close and complete go to 0, stop goes to 2, and startAgain goes back to 1.
        // fail and loadfail reset to 0 only from 1, so a stopped download stays at 2.
        BnDownloadHelper.OnDownloadListener onDownloadListener = new BnDownloadHelper.OnDownloadListener() {
            @Override
            public void start(long size) {

            }

            @Override
            public void startInstall() {

            }

            @Override
            public void openApp() {

            }

            @Override
            public void close() {
                clickState = 0;
            }

            @Override
            public void complete(String path) {
                clickState = 0;
            }

            @Override
            public void fail(int code, String msg) {
                if (clickState == 1) {
                    clickState = 0;
                }
            }

            @Override
            public void loading(int percent) {

            }

            @Override
            public void installError(String msg) {

            }

            @Override
            public void stop() {
                clickState = 2;
            }

            @Override
            public void startAgain() {
                clickState = 1;
            }

            @Override
            public void loadfail(String msg) {
                if (clickState == 1) {
                    clickState = 0;
                }
            }
        };


        // Each accepted tap builds a new helper that replaces the previous one. The file is saved
        // in a download folder under "jaltano/Ad/reward" on the SD card, with a notice showing
        // the given bitmap and title.
        bnDownloadHelper = new BnDownloadHelper.Builder(sadContext)
                .setDownloadType(0)
                .setNotice(true, bitmap, title)
                .setPackName(packName)
                .setUrl(url)
                .setPath(FileUtils.getSDCardPath("jaltano/Ad/reward") + "/download")
                .setOnDownloadListener(onDownloadListener)
                .build();
        // clickState is already 1 here, so taps that arrive while the download runs stop at the
        // repeat check.
        bnDownloadHelper.download();
    }
}
