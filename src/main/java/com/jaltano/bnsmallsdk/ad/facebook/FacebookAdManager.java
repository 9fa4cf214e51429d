/*
 * Drives Facebook Audience Network banner and rewarded video ads, reporting outcomes through
 * result callbacks as a status and a localized message. init stores the activity, sets isInit and
 * prepares FacebookAdModel; banner and video loads, and showRewardedVideoAd, report an error
 * before that. A rewarded video goes from loadRewardedVideoAd, which queues the loaded ad under
 * its adpos_id, to showRewardedVideoAd, which dequeues it and passes it to playRewardedVideo. When
 * the queue holds no usable ad, a load runs behind a progress dialog first. videoState stops a
 * second video from starting while one plays.
 */
package com.jaltano.bnsmallsdk.ad.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BaseAdManager;
import com.jaltano.bnsmallsdk.ad.OnBannerAdResult;
import com.jaltano.bnsmallsdk.ad.OnMoveLoadingResult;
import com.jaltano.bnsmallsdk.ad.OnMoveResult;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.Map;

public class FacebookAdManager extends BaseAdManager {
    private FacebookAdModel facebookAdModel;
    private AdView bannerView;
    private RewardedVideoAd rewardedVideoAd;
    private ViewGroup rootView;
    private Runnable runnable;
    private Handler handler;
    private ProgressDialog progressDialog;
    private boolean isMoveLoadingFinish;
    private Activity mActivity;
    public boolean isInit = false;
    private int videoState = 0;//0 idle, 2 playing
    private int moveLoadState = 0;//0 idle, 1 loading

    @Override
    public void init(Activity activity) {
        // A null activity leaves isInit false, so later loads report the not-initialized error.
        if(activity == null){
            SmallLog.show("FacebookAdManager","The activity is null");
            return;
        }
        mActivity = activity;
        isInit = true;
        facebookAdModel = new FacebookAdModel();
        facebookAdModel.init();

        AdSettings.setDebugBuild(true);
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        AudienceNetworkAds.initialize(activity);

        SmallLog.showText("FacebookAdManager","Facebook Ad Init Success");
    }

    @Override
    public void loadBannerView(final BnAdEntity bnAdEntity, final OnBannerAdResult onBannerAdResult) {
        SmallLog.showText("FacebookAdManager","Start loading banner ad");

        // The previous banner, on screen or not, is detached and released before a new one
        // replaces it.
        if(bannerView != null){
            SmallLog.showText("FacebookAdManager","Banner isShow , remove bannerView");
            if (rootView != null) {
                rootView.removeView(bannerView);
            }
            bannerView.destroy();
        }

        // The old banner is detached and destroyed above before this check, so even an
        // uninitialized call clears it.
        if (!isInit) {
            SmallLog.showText("FacebookAdManager","Facebook Ad , No init");
            onBannerAdResult.result(Constant.AD_ERROR,UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init));
            return;
        }

        // The placement id given to AdView is the union ad id from the entity's ad description.
        String adid = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        bannerView = new AdView(mActivity, adid, AdSize.BANNER_HEIGHT_50);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                SmallLog.showText("FacebookAdManager","Banner Load Fail , Code : "+adError.getErrorCode()+" , Msg : "+adError.getErrorMessage());
                onBannerAdResult.result(Constant.AD_ERROR,BaseModel.getHttpErrorMsg(adError.getErrorCode(),adError.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                SmallLog.showText("FacebookAdManager","Banner load success");
                // Showing happens only from this callback, so the banner is attached once the
                // network has filled it; a show failure is reported through the same
                // onBannerAdResult.
                showBannerView(bnAdEntity,onBannerAdResult);
            }

            @Override
            public void onAdClicked(Ad ad) {
                SmallLog.showText("FacebookAdManager","onClick Banner Ad");
                onBannerAdResult.result(Constant.AD_CLICK,UIManager.getText(BnR.string.bn_tips_ad_click));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                SmallLog.showText("FacebookAdManager","Banner show success");
                // The impression callback, not onAdLoaded, is what reports AD_SHOW to the caller.
                onBannerAdResult.result(Constant.AD_SHOW,UIManager.getText(BnR.string.bn_tips_ad_show));
            }
        });
        bannerView.loadAd();
    }

    @Override
    public void showBannerView(BnAdEntity bnAdEntity, OnBannerAdResult onBannerAdResult) {
        try {
            SmallLog.showText("FacebookAdManager","Start showBannerView");

            String location = "";
            HashMap<String,Object> params = bnAdEntity.getParams();
            if(params != null && params.containsKey("location")){
                location = params.get("location").toString();
            }
            // Any location other than "1", including none, maps to "7": location "1" gives "1",
            // location "2" or a missing key gives "7". getBannerLocation turns that into the
            // layout gravity.
            String postion = "1".equals(location)?"1":"7";

            FrameLayout.LayoutParams paramsLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            paramsLayout.gravity = getBannerLocation(postion);
            paramsLayout.leftMargin = 0;
            paramsLayout.topMargin = 0;

            bannerView.setLayoutParams(paramsLayout);

            // The container is remembered so that the next loadBannerView can remove this banner
            // from it.
            rootView = SdkUtils.getMainContentView();
            rootView.addView(bannerView);
        } catch (Exception e) {
            e.printStackTrace();
            // An attach failure is reported as AD_ERROR with the exception message, rather than
            // escaping into the network's load callback.
            onBannerAdResult.result(Constant.AD_ERROR,UIManager.getText(BnR.string.bn_tips_ad_show_error)+" , Msg : "+e.getMessage());
        }
    }

    /**
     * On success the ad is queued in facebookAdModel under adpos_id for showRewardedVideoAd, and
     * onMoveLoadingResult gets 5. Failures and failed preconditions report 0.
     */
    @Override
    public void loadRewardedVideoAd(final BnAdEntity bnAdEntity, final OnMoveLoadingResult onMoveLoadingResult) {
        SmallLog.showText("FacebookAdManager","Start loading Facebook rewarded video ad");

        if (!isInit) {
            SmallLog.showText("FacebookAdManager","Facebook Ad , No init");
            onMoveLoadingResult.result(Constant.AD_ERROR,UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init), null);
            return;
        }

        String adid = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        // An empty or null placement id is rejected before any ad object is created.
        if (TextUtils.isEmpty(adid)) {
            SmallLog.showText("FacebookAdManager","Adid is null");
            onMoveLoadingResult.result(Constant.AD_ERROR,UIManager.getText(BnR.string.bn_tips_ad_show_error_id_null), null);
            return;
        }

        // Marks a load in flight; the error and loaded callbacks both set it back to idle.
        moveLoadState = 1;
        // Each call creates a new object and overwrites the field; an earlier successfully loaded
        // ad stays reachable through the model's queue.
        rewardedVideoAd = new RewardedVideoAd(mActivity, adid);
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
                SmallLog.showText("FacebookAdManager","\u6fc0\u52b1\u89c6\u9891 \u5e7f\u544a\u5c55\u793a\u8bb0\u5f55\u4e86 !");
            }

            @Override
            public void onRewardedVideoCompleted() {
                SmallLog.showText("FacebookAdManager","\u7528\u6237\u770b\u5b8c\u4e86 \u6fc0\u52b1\u89c6\u9891 , \u5f00\u59cb\u53d1\u653e\u5956\u52b1 !");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                SmallLog.showText("FacebookAdManager","loadRewardedVideoAd fail, Code : "+adError.getErrorCode()+" , Msg : "+adError.getErrorMessage());
                moveLoadState = 0;
                onMoveLoadingResult.result(Constant.AD_ERROR,BaseModel.getHttpErrorMsg(adError.getErrorCode(),adError.getErrorMessage()), null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                SmallLog.showText("FacebookAdManager","loadRewardedVideoAd Success");
                moveLoadState = 0;
                String adpos_id = bnAdEntity.getAdpos_id();
                // Queued under the position id of this bnAdEntity, so the next showRewardedVideoAd
                // for that same position finds it.
                facebookAdModel.addAdData(adpos_id,(RewardedVideoAd) ad);
                onMoveLoadingResult.result(Constant.AD_LOAD,UIManager.getText(BnR.string.bn_tips_ad_loading_success), null);
            }

            @Override
            public void onAdClicked(Ad ad) {
                SmallLog.showText("FacebookAdManager","\u6fc0\u52b1\u89c6\u9891 \u5e7f\u544a\u88ab\u70b9\u51fb !");
            }

            @Override
            public void onRewardedVideoClosed() {
                SmallLog.showText("FacebookAdManager","\u6fc0\u52b1\u89c6\u9891 \u5e7f\u544a\u88ab\u5173\u95ed !");
            }
        });

        rewardedVideoAd.loadAd();
    }

    /**
     * Dequeues the first ad for adpos_id, so an unusable one is released rather than kept. Only a
     * loaded, non-invalidated ad is played. Otherwise a non-cancellable dialog is shown while a
     * fresh load runs; it closes when the load answers, and the loaded ad is played.
     */
    @Override
    public void showRewardedVideoAd(final BnAdEntity bnAdEntity, final OnMoveResult onMoveResult) {
        SmallLog.showText("FacebookAdManager","Start showRewardedVideoAd");
        if (!isInit) {
            SmallLog.showText("FacebookAdManager","Facebook Ad , No init");
            onMoveResult.result(Constant.AD_ERROR,UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init));
            return;
        }
        // getAdData removes the ad from the queue, so a second show for this position needs
        // another queued or freshly loaded ad.
        rewardedVideoAd = facebookAdModel.getAdData(bnAdEntity.getAdpos_id());
        String msg = "current ad no data loading , adpos_id : "+bnAdEntity.getAdpos_id();
        if(rewardedVideoAd != null){
            // A loaded ad can later be invalidated by the network; only one still loaded and valid
            // is played, and any other is destroyed below and replaced by a fresh load.
            if(rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated()){
                playRewardedVideo(bnAdEntity, rewardedVideoAd, onMoveResult);
                return;
            }else{
                msg = msg+" , isLoaded : "+rewardedVideoAd.isAdLoaded()+" , isAdInvalidated : "+rewardedVideoAd.isAdInvalidated();
                rewardedVideoAd.destroy();
            }
        }
        SmallLog.showText("FacebookAdManager",msg);

        // The dialog is closed in the load callback, on success and on failure, before the result
        // is acted on.
        showProgress();

        loadRewardedVideoAd(bnAdEntity, new OnMoveLoadingResult() {
            @Override
            public void result(int status, String message, BnAdV2Entity data) {
                closeProgress();
                if (status == Constant.AD_LOAD) {
                    // Goes back through showRewardedVideoAd, which dequeues the ad the load just
                    // queued: an empty queue leads to a load, onAdLoaded queues the ad, and this
                    // call then plays it. An ad that still is not playable starts another load.
                    showRewardedVideoAd(bnAdEntity, onMoveResult);
                } else {
                    onMoveResult.result(Constant.AD_ERROR, message);
                }
            }
        });
    }

    /**
     * Plays a loaded rewarded video ad.
     */
    public void playRewardedVideo(final BnAdEntity bnAdEntity, RewardedVideoAd rewardedVideoAd, final OnMoveResult onMoveResult){
        SmallLog.showText("FacebookAdManager","Start play rewardedVideo");
        // While videoState is 2 a new play is refused; only the close and error callbacks below
        // set it back to 0.
        if(videoState == 2){
            SmallLog.showText("FacebookAdManager","RewardedVideo is playing...");
            onMoveResult.result(Constant.AD_ERROR,UIManager.getText(BnR.string.bn_tips_show_ad_now));
            return;
        }
        // Replaces the listener set in loadRewardedVideoAd, so from now on the callbacks report to
        // onMoveResult and not to the loading callback.
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
                SmallLog.showText("FacebookAdManager","playRewardedVideo onLoggingImpression");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                SmallLog.showText("FacebookAdManager","playRewardedVideo onAdLoaded success");
            }

            @Override
            public void onRewardedVideoCompleted() {
                SmallLog.showText("FacebookAdManager","RewardedVideo play end");

                Map<String,String> paramsVerify = new HashMap<>();
                paramsVerify.put("verify", "1");
                paramsVerify.put("namd", "");
                paramsVerify.put("amount", "");
                // Completion is what reports AD_ENCOURAGE, the reward outcome; the close callback
                // reports AD_CLOSE separately afterwards.
                onMoveResult.result(Constant.AD_ENCOURAGE,UIManager.getText(BnR.string.bn_tips_ad_show_reward));
            }

            @Override
            public void onRewardedVideoClosed() {
                SmallLog.showText("FacebookAdManager","playRewardedVideo close");
                videoState = 0;
                onMoveResult.result(Constant.AD_CLOSE,UIManager.getText(BnR.string.bn_tips_ad_close));
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                SmallLog.showText("FacebookAdManager","RewardedVideo Play Fail , Code : "+adError.getErrorCode()+" , Msg : "+adError.getErrorMessage());
                videoState = 0;
                onMoveResult.result(Constant.AD_ERROR,UIManager.getText(BnR.string.bn_tips_ad_show_error)+" , "+adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                SmallLog.showText("FacebookAdManager","onClick rewardedVideo");
                onMoveResult.result(Constant.AD_CLICK,UIManager.getText(BnR.string.bn_tips_ad_click));
            }
        });
        // AD_SHOW is reported and videoState is set before show() is called, so the caller hears
        // of the show before any impression callback.
        onMoveResult.result(Constant.AD_SHOW,UIManager.getText(BnR.string.bn_tips_ad_show));
        videoState = 2;
        rewardedVideoAd.show();
    }

    /**
     * Shows the loading dialog.
     */
    private void showProgress() {
        SmallLog.showText("GoogleAdManager","showProgress");
        // A new dialog is built on every call; the field keeps only the latest, and that is the
        // one closeProgress dismisses.
        progressDialog = new ProgressDialog(mActivity, 0);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(UIManager.getText(BnR.string.bn_os_loading_in));
        progressDialog.show();
    }

    /**
     * Dismisses the loading dialog.
     */
    private void closeProgress() {
        // Exceptions from dismiss are swallowed, so a failing dismiss does not stop the load
        // result from reaching the caller.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                SmallLog.showText("GoogleAdManager","closeProgress");
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releases the banner and rewarded video ads.
     */
    public void onDestroy() {
        // Releases the current banner and the rewarded video object in the field; ads still queued
        // in facebookAdModel are untouched, and exceptions during release are ignored.
        try {
            if (bannerView != null) {
                bannerView.destroy();
            }
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
                rewardedVideoAd = null;
            }
        } catch (Exception e) {

        }
    }
}
