/*
 * Drives a floating ad entity in two steps. loadingImg checks that the entity has an ad id and a
 * cover image, stamps it with a loading id and marks it loaded. showFloatAd then acts on a click
 * according to the entity's jump type. Type "1" fetches the app icon and starts an APK download
 * with a notification, type "2" opens the jump URL in a fullscreen web dialog, and unknown types
 * are errors. Failures go through loadError before the caller's callback gets Constant.AD_ERROR.
 * One shared instance is created lazily with double-checked locking.
 */
package com.jaltano.bnsmallsdk.ad.bnad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnVideoModel;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.download.BnDownloadHelper;
import com.jaltano.bnsmallsdk.small.download.BnDownloadManager;
import com.jaltano.bnsmallsdk.small.download.OnDownloadPicCallback;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.webview.BnFullscreenWebDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 悬浮广告操作类
 */
public class BnFloatAdManager {

    /**
     * volatile is needed so the double-checked locking in getInstance makes a fully constructed
     * instance visible to other threads.
     */
    private static volatile BnFloatAdManager bnFloatAdManager;

    public static BnFloatAdManager getInstance() {
        // The unlocked first check skips synchronization once the instance exists, and the second
        // check inside the lock stops two threads from each creating one.
        if (bnFloatAdManager == null) {
            synchronized (BnFloatAdManager.class) {
                if (bnFloatAdManager == null) {
                    bnFloatAdManager = new BnFloatAdManager();
                }
            }
        }
        return bnFloatAdManager;
    }

    private void showLog(String content) {
        SmallLog.show("BnFloatAdManager", content);
    }


    public interface OnLoadCallBack {

        /**
         * 处理结果回调
         * @param code 错误码  5:图片加载成功  0:加载失败
         * @param message 错误信息
         * @param loadingId 广告实例id
         * @param bnAdV2Entity 广告实例实体
         */
        void result(int code, String message, String loadingId, BnAdV2Entity bnAdV2Entity);

    }

    /**
     * 加载广告，不显示
     * @param bnAdV2Entity 广告实例实体
     * @param loadCallBack 加载结果回调
     */
    public void loadingImg(final BnAdV2Entity bnAdV2Entity, final OnLoadCallBack loadCallBack) {
        // A null callback returns before any state change or upload, so the entity is left
        // untouched.
        if (loadCallBack == null) {
            return;
        }
        showLog("start loading pic");
        String adId = null;
        String floatPic = null;
        // A null Bn_adinfo throws inside this chain. The catch leaves floatPic null, so the empty
        // check below reports it as a data error.
        try {
            if (bnAdV2Entity != null && bnAdV2Entity.getAdData() != null) {
                adId = bnAdV2Entity.getAdData().getAdunion_adid();
                floatPic = bnAdV2Entity.getAdData().getBn_adinfo().getCover();
            }
        } catch (Exception e) {
            showLog("loading pic get data error " + e.getMessage());
            e.printStackTrace();
        }
        // An empty id or cover is reported with a null loadingId, after loadError has marked the
        // entity and uploaded an "err" action.
        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(floatPic)) {
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "悬浮广告加载失败，数据获取失败");
            showLog("loading pic get data error, data is null");
            loadCallBack.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_get_data_error), null, bnAdV2Entity);
            return;
        }

        // The loading id is the ad id followed by TimeUtil.unixTime(), e.g. ad id "abc" and time
        // 123 give "abc123".
        String loadingId = adId + TimeUtil.unixTime();
        BnAdV2Entity.AdLoadingResult adLoadingResult = new BnAdV2Entity.AdLoadingResult();
        adLoadingResult.setLoadingId(loadingId);
        adLoadingResult.setFloatPic(floatPic);
        // The loading id and cover are stored on the entity itself, so later steps can read them
        // from it.
        bnAdV2Entity.setAdLoadingResult(adLoadingResult);
        bnAdV2Entity.updateAdState(BnAdV2Entity.AD_LOAD_SUCCESS);
        bnAdV2Entity.uploadAction("load", null);
        // Constant.AD_LOAD is the success code; per the callback docs, 5 means the picture loaded.
        loadCallBack.result(Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_loading_pic_success), loadingId, bnAdV2Entity);
    }

    /**
     * Sets state 2 and uploads an "err" action carrying code and msg. It ignores a null bnAdV2Entity, so
     * every failure path can call it.
     */
    private void loadError(BnAdV2Entity bnAdV2Entity, int errCode, String errMsg) {
        if (bnAdV2Entity == null) {
            return;
        }
        bnAdV2Entity.updateAdState(BnAdV2Entity.AD_ERROR);
        Map<String, String> par = new HashMap<>();
        par.put("code", String.valueOf(errCode));
        par.put("msg", errMsg);
        bnAdV2Entity.uploadAction("err", par);
    }

    public interface OnShowAdCallBack {

        /**
         * 处理结果回调
         * @param code 错误码  3:广告点击处理成功  0:处理失败
         * @param message 错误信息
         * @param bnAdV2Entity 广告实例实体
         */
        void result(int code, String message, BnAdV2Entity bnAdV2Entity);

    }

    /**
     * 显示悬浮广告
     * @param bnAdV2Entity 广告实例实体
     * @param showAdCallBack 结果回调
     */
    public void showFloatAd(final BnAdV2Entity bnAdV2Entity, final OnShowAdCallBack showAdCallBack) {
        // As in loadingImg, a null callback returns before any upload or state change.
        if (showAdCallBack == null) {
            return;
        }

        // The null checks run in this order so that the getters used below can't throw.
        if (bnAdV2Entity == null || bnAdV2Entity.getAdData() == null || bnAdV2Entity.getAdData().getBn_adinfo() == null) {
            SmallLog.show("BnFloatAdManager", "show float error, data have null");
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "悬浮广告展示失败，数据获取失败");
            showAdCallBack.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_float_ad_show_error_data_null), bnAdV2Entity);
            return;
        }
        final String jumpType = bnAdV2Entity.getAdData().getBn_adinfo().getJump_type();
        final String jumpUrl = bnAdV2Entity.getAdData().getBn_adinfo().getJump_url();
        // Both jump type and jump URL are required before any branch runs.
        if (TextUtils.isEmpty(jumpType) || TextUtils.isEmpty(jumpUrl)) {
            SmallLog.show("BnFloatAdManager", "show float error, data have null");
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "悬浮广告展示失败，数据获取失败");
            showAdCallBack.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_float_ad_show_error_data_null), bnAdV2Entity);
            return;
        }
        // Type "1" means an app download.
        if ("1".equals(jumpType)) {
            // If a download for the same URL is already running, the click is refused as an error,
            // so the same APK is not fetched twice at once.
            if (BnDownloadManager.getInstance().isDownloading(jumpUrl)) {
                SmallLog.show("BnFloatAdManager", "show float error, the url is download now");
                loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, UIManager.getText(BnR.string.bn_tips_app_download_now));
                showAdCallBack.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_app_download_now), bnAdV2Entity);
                return;
            }

            final String name = bnAdV2Entity.getAdData().getBn_adinfo().getApp_title();
            final String app_icon = bnAdV2Entity.getAdData().getBn_adinfo().getApp_icon();
            final String packName = bnAdV2Entity.getAdData().getBn_adinfo().getPackage_name();
            // The icon fetch runs asynchronously, and the APK download starts either way, without
            // an icon when the fetch returns a code other than 1 or a null bitmap.
            BnVideoModel.downloadPic(app_icon, new OnDownloadPicCallback() {
                @Override
                public void result(int code, Bitmap bitmap) {
                    if (code == 1 && bitmap != null) {
                        downloadApk(jumpUrl, name, bitmap, packName);
                    } else {
                        downloadApk(jumpUrl, name, null, packName);
                    }
                }
            });
        } else if ("2".equals(jumpType)) {
            showWebView(jumpUrl);
        } else if ("4".equals(jumpType)) {
            
        } else {
            // Unknown types return here, so no "click" action is uploaded for them.
            loadError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, UIManager.getText(BnR.string.bn_tips_click_error_no_type));
            showAdCallBack.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_click_error_no_type), bnAdV2Entity);
            return;
        }
        // The click is uploaded and reported as Constant.AD_CLICK right away, before the download
        // or dialog finishes. Their later outcome is not sent to this callback.
        bnAdV2Entity.uploadAction("click", null);
        showAdCallBack.result(Constant.AD_CLICK, UIManager.getText(BnR.string.bn_tips_click_success), bnAdV2Entity);
    }

    /** 如果context是activity，那么启动一个内置webview来跳页 */
    private void showWebView(String url) {
        showLog("start intent web");
        try {
            BnFullscreenWebDialog dialog = BnFullscreenWebDialog.newInstance();
            dialog.setData(url);
            dialog.setIsHideBar(1);
            Context context = BnSmallManager.getInstance().getSadContext();
            // Showing the dialog needs an Activity's FragmentManager; any other context gets a
            // toast, and any exception is only logged.
            if (context instanceof Activity) {
                dialog.show(((Activity) context).getFragmentManager(), "fullscreen_web_dialog");
            } else {
                ToastUtils.show(UIManager.getText(BnR.string.bn_tips_intent_page_error));
            }
        } catch (Exception e) {
            showLog("intent web error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The icon may be null when the icon fetch failed. The package name is passed to the download
     * helper along with the URL.
     */
    private void downloadApk(String url, String appName, Bitmap icon, String packageName) {
        showLog("start download apk");
        BnDownloadHelper.OnDownloadListener listener = new BnDownloadHelper.OnDownloadListener() {
            @Override
            public void start(long size) {
                // The toast is shown when the download starts, whatever the reported size.
                ToastUtils.show(UIManager.getText(BnR.string.bn_tips_start_download));
            }

            @Override
            public void loading(int precent) {

            }

            @Override
            public void stop() {

            }

            @Override
            public void startInstall() {

            }

            @Override
            public void installError(String filePath) {

            }

            @Override
            public void startAgain() {

            }

            @Override
            public void complete(String path) {
                showLog("download apk complete");
            }

            @Override
            public void fail(int code, String errMsg) {
                showLog("download apk fail " + code + "  " + errMsg);
            }

            @Override
            public void loadfail(String errMsg) {
                showLog("download apk loadfail " + errMsg);
            }

            @Override
            public void openApp() {

            }

            @Override
            public void close() {

            }
        };
        Context context = BnSmallManager.getInstance().getSadContext();
        // The download shows a notification with the icon and app name and saves under
        // jaltano/Ad/bnfloat/download. The listener only toasts on start and logs the final
        // outcomes.
        new BnDownloadHelper.Builder(context).setDownloadType(0).setNotice(true, icon, appName).setUrl(url).setOnDownloadListener(listener)
                .setPackName(packageName)
                .setPath(FileUtils.getSDCardPath("jaltano/Ad/bnfloat") + "/download").build().download();
    }
}
