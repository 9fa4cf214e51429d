/*
 * Wraps Google Mobile Ads for the SDK. init reads the AdMob app id from the SDK's init entity, and
 * only when one is found does it create the rewarded-ad store and start MobileAds, setting isInit,
 * which every load and show checks first. Banners load into a single replaceable AdView that is
 * attached to the main content view once loaded. Rewarded ads are loaded per ad position into
 * GoogleAdModel and taken out again when shown; showing with nothing cached loads one behind a
 * dialog and retries. Results go back to the caller's listener as Constant codes with localized
 * text.
 */
package com.jaltano.bnsmallsdk.ad.google;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BaseAdManager;
import com.jaltano.bnsmallsdk.ad.OnBannerAdResult;
import com.jaltano.bnsmallsdk.ad.OnMoveLoadingResult;
import com.jaltano.bnsmallsdk.ad.OnMoveResult;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.Map;

public class GoogleAdManager extends BaseAdManager{

    private String google_ad_id;//google 广告 app id
    /**
     * Stays false when init returns early, so loads and shows report the not-initialised error
     * instead of touching googleAdModel, which is null until init succeeds.
     */
    public boolean isInit = false;//是否初始化
    private AdView bannerView;//banner 广告容器
    /**
     * Set in showBannerView and kept so the next loadBannerView can detach the old banner from the
     * same parent.
     */
    private ViewGroup rootView;//主窗口容器
    private GoogleAdModel googleAdModel;//广告数据管理器
    private Activity mActivity;//activity
    private Handler handler;//线程消息
    private Runnable runnable;//计时器
    private boolean isMoveLoadingFinish;//是否广播加载完毕

    private ProgressDialog progressDialog;//载入框

    /**
     * Only playRewardedVideo reads this. onRewardedAdOpened raises it, and close or a show failure
     * lowers it, so a second show is refused while one is open.
     */
    private int videoState = 0;//视频播放状态 ： 0=关闭 ， 2=播放中
    private int moveLoadState = 0;//广播正在加载广告的状态 : 0=未加载 , 1=加载中


    /**
     * Must run before any load or show. A null activity returns before any field changes. An empty
     * app id returns before isInit is set. A later call with an id replaces googleAdModel, which
     * drops any queued rewarded ads.
     */
    public void init (Activity activity){
        if(activity == null){
            SmallLog.showText("GoogleAdManager" , "The activity is null");
            return;
        }
        mActivity = activity;

        // Errors reading the init entity are only logged, and google_ad_id keeps its previous
        // value, which is null on the first call.
        try{
            //获取专属 gooleid
            if(BnSmallManager.getInstance().getInitEntity() != null){
                google_ad_id = BnSmallManager.getInstance().getInitEntity().getAdgg_appid();
            }
        }catch (Exception e){
            SmallLog.showText("GoogleAdManager" , "get googleAdId error, " + e.getMessage());
            e.printStackTrace();
        }

        //判断 google id 存不存在
        if(TextUtils.isEmpty(google_ad_id)){
            SmallLog.showText("GoogleAdManager" , "the googleAdId is null");
            return;
        }

        // googleAdModel exists before isInit becomes true, so any call that passes the isInit
        // check can use it.
        googleAdModel = new GoogleAdModel();
        googleAdModel.init();
        MobileAds.initialize(activity, google_ad_id);
        isInit = true;
        SmallLog.showText("GoogleAdManager" , "Google Ad Init Success");
    }

    /**
     * banner 广告
     */
    public void loadBannerView(final BnAdEntity bnAdEntity , OnBannerAdResult onBannerAdResult){
        // Each call builds a fresh SMART_BANNER AdView for the entity's ad unit id; nothing is
        // shown until onAdLoaded hands it to showBannerView. The listener reports AD_ERROR on a
        // failed load and AD_CLICK when the ad opens; clicks, leaving the app and closing are only
        // logged.
        SmallLog.showText("GoogleAdManager" , "Start loading banner ad");

        // A new AdView replaces bannerView below. The old banner, on screen or not, is detached and
        // released here while its reference is still held, so it is not left in the layout with no
        // way to reach it.
        if(bannerView != null){
            SmallLog.showText("FacebookAdManager" , "Banner isShow , remove bannerView");
            if(rootView != null){
                rootView.removeView(bannerView);
            }
            bannerView.destroy();
        }

        //未初始化
        if(!isInit){
            SmallLog.showText("GoogleAdManager" , "Google Ad , No init");
            onBannerAdResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init));
            return ;
        }

        String adid = bnAdEntity.getAdObtainEntity().getAdunion_adid();

        bannerView = new AdView(mActivity);
        bannerView.setAdSize(AdSize.SMART_BANNER);
        bannerView.setAdUnitId(adid);
        bannerView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                SmallLog.showText("GoogleAdManager" , "Banner load success");
                showBannerView(bnAdEntity , onBannerAdResult);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String errorMsg = showErrorMsg(errorCode , "Banner");
                SmallLog.showText("GoogleAdManager" , "Banner Load Fail , Code : " + errorCode + " , Msg : " + errorMsg);
                onBannerAdResult.result(Constant.AD_ERROR , BaseModel.getHttpErrorMsg(errorCode , errorMsg));
            }

            @Override
            public void onAdOpened() {
                SmallLog.showText("GoogleAdManager" , "onClick Banner Ad");
                onBannerAdResult.result(Constant.AD_CLICK , UIManager.getText(BnR.string.bn_tips_ad_click));
            }

            @Override
            public void onAdClicked() {
                SmallLog.showText("GoogleAdManager" , "用户点击了 Banner 广告 !");
            }

            @Override
            public void onAdLeftApplication() {
                SmallLog.showText("GoogleAdManager" , "onClick Banner Ad , Start open app");
            }

            @Override
            public void onAdClosed() {
                SmallLog.showText("GoogleAdManager" , "Banner ad close or back to the game");
            }
        });

        // Loading is asynchronous; the listener above drives everything that follows.
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);
    }

    /**
     * 在某个位置显示广告
     * @param adEntity
     * @param onBannerAdResult
     */
    public void showBannerView(final BnAdEntity adEntity , final OnBannerAdResult onBannerAdResult){
        // Reached from onAdLoaded. Any exception while placing the banner is caught and reported
        // as AD_ERROR with its message, instead of escaping into the ad callback.
        try{
            SmallLog.showText("GoogleAdManager" , "Start showBannerView");

            // A banner that already has a visible area under a known root is reported as shown
            // without being added again, for example when the same AdView fires onAdLoaded a
            // second time.
            if(bannerView != null && bannerView.getLocalVisibleRect(new Rect()) && rootView != null){
                SmallLog.showText("FacebookAdManager" , "Banner isShow , no show bannerView , upload showAd data");
                onBannerAdResult.result(Constant.AD_SHOW , UIManager.getText(BnR.string.bn_tips_ad_show));
                return ;
            }

            //判断广告位置
            String location = "";
            if(adEntity.getParams() != null && adEntity.getParams().containsKey("location")){
                location = adEntity.getParams().get("location").toString();
            }

            String position = "7";
            if("1".equals(location)){//顶部
                position = "1";
            }else {
                position = "7";
            }

            // getBannerLocation, inherited from BaseAdManager, turns the position string into the
            // FrameLayout gravity.
            int gravity = getBannerLocation(position);

            //设置广告位置
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParam.gravity = gravity;
            // Zero margins leave placement to the gravity alone.
            layoutParam.leftMargin = 0;
            layoutParam.topMargin = 0;
            bannerView.setLayoutParams(layoutParam);

            // rootView is refreshed on every show, so the next loadBannerView removes the banner
            // from the view it was actually added to.
            rootView = SdkUtils.getMainContentView();
            rootView.addView(bannerView);
            onBannerAdResult.result(Constant.AD_SHOW , UIManager.getText(BnR.string.bn_tips_ad_show));
        }catch (Exception e){
            e.printStackTrace();
            onBannerAdResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_show_error) + " , Msg : " + e.getMessage());
        }
    }

    /**
     * 加载激励视频
     * @param bnAdEntity
     * @param onMoveLoadingResult
     */
    public void loadRewardedVideoAd(final BnAdEntity bnAdEntity , final OnMoveLoadingResult onMoveLoadingResult){
        // Each call creates a new RewardedAd, so repeated calls for one adpos_id queue several ads
        // in googleAdModel, and showRewardedVideoAd takes each one out once. Results reach
        // onMoveLoadingResult with null data: AD_LOAD on success, and AD_ERROR for a missing init,
        // an empty ad unit id or a failed load.
        SmallLog.showText("GoogleAdManager" , "Start loading Google rewarded video ad");

        //未初始化
        if(!isInit){
            SmallLog.showText("GoogleAdManager" , "Google Ad , No init");
            onMoveLoadingResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init) , null);
            return ;
        }

        String adid = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        if(TextUtils.isEmpty(adid)){
            SmallLog.showText("GoogleAdManager" , "Adid is null");
            onMoveLoadingResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_show_error_id_null) , null);
            return;
        }

        //广告开始加载 , 还没有准备完成
        moveLoadState = 1;
        // Built from the activity stored by init; only the callback below holds it until it is
        // stored in googleAdModel.
        RewardedAd rewardedAd = new RewardedAd(mActivity , adid);

        //加载回调
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback(){
            @Override
            public void onRewardedAdLoaded() {
                SmallLog.showText("GoogleAdManager" , "onRewardVideoAdLoad Success");

                //广播加载结束
                moveLoadState = 0;

                // On success the ad is queued under its adpos_id and onMoveLoadingResult gets 5.
                String adpos_id = bnAdEntity.getAdpos_id();
                googleAdModel.addAdData(adpos_id , rewardedAd);//保存广告
                onMoveLoadingResult.result(Constant.AD_LOAD , UIManager.getText(BnR.string.bn_tips_ad_loading_success) , null);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                String errorMsg = showErrorMsg(errorCode , "激励视频");
                SmallLog.showText("GoogleAdManager" , "loadRewardedVideoAd fail, Code : " + errorCode + " , Msg : " + errorMsg);
                moveLoadState = 0;//错误回来后广告加载标记返回正常 , 可再次点击加载广告

                onMoveLoadingResult.result(Constant.AD_ERROR , BaseModel.getHttpErrorMsg(errorCode , errorMsg) , null);
            }
        };

        //这里才开始调用广播的加载
        rewardedAd.loadAd(new AdRequest.Builder().build() , adLoadCallback);
    }

    /**
     * 显示视频
     * @param bnAdEntity
     * @param onMoveResult
     */
    public void showRewardedVideoAd(final BnAdEntity bnAdEntity , final OnMoveResult onMoveResult){
        // Tries the oldest queued ad for the entity's adpos_id. When none is playable, it loads
        // one and calls itself again after a successful load, so the second pass normally finds
        // the ad just stored.
        SmallLog.showText("GoogleAdManager" , "Start showRewardedVideoAd");

        //未初始化
        if(!isInit){
            SmallLog.showText("GoogleAdManager" , "Google Ad , No init");
            onMoveResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_loading_error_donot_init));
            return ;
        }

        // getAdData removes the ad from the queue before isLoaded is checked, so an ad that is not
        // yet loaded is dropped rather than put back.
        RewardedAd rewardedAd = googleAdModel.getAdData(bnAdEntity.getAdpos_id());//从Manger拿到广告对象
        String emptyMsg = "current ad no data loading , adpos_id : " + bnAdEntity.getAdpos_id();

        if(rewardedAd != null){
            if(rewardedAd.isLoaded()){
                playRewardedVideo(bnAdEntity , rewardedAd , onMoveResult);//播放视频
                return;
            }else{
                emptyMsg += " , isLoaded : " + rewardedAd.isLoaded();
            }
        }

        SmallLog.showText("GoogleAdManager" , emptyMsg);
        // With no playable ad cached, a new load starts behind the loading dialog. The dialog
        // closes when the load answers; a loaded ad is then played, a failure is reported.
        showProgress();

        loadRewardedVideoAd(bnAdEntity, new OnMoveLoadingResult() {
            @Override
            public void result(int loadResult, String msg, BnAdV2Entity data) {
                closeProgress();
                if(loadResult == Constant.AD_LOAD){
                    // The retry goes back through getAdData, which now returns the oldest queued
                    // ad for this adpos_id.
                    showRewardedVideoAd(bnAdEntity , onMoveResult);
                }else{
                    onMoveResult.result(Constant.AD_ERROR , msg);
                }
            }
        });
    }

    /**
     * 播放视频
     * @param bnAdEntity
     * @param rewardedVideoAd
     * @param onMoveResult
     */
    public void playRewardedVideo(final BnAdEntity bnAdEntity , RewardedAd rewardedVideoAd , final OnMoveResult onMoveResult){
        // Maps the ad's callbacks to results: opening gives AD_SHOW, earning the reward gives
        // AD_ENCOURAGE, closing gives AD_CLOSE, and a show failure gives AD_ERROR with text from
        // showErrorMsg.
        SmallLog.showText("GoogleAdManager" , "Start play rewardedVideo");

        if(videoState == 2){
            SmallLog.showText("GoogleAdManager" , "RewardedVideo is playing...");
            onMoveResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_show_ad_now));
            return;
        }

        RewardedAdCallback adCallback = new RewardedAdCallback(){
            @Override
            public void onRewardedAdOpened() {
                //广告开始播放
                SmallLog.showText("GoogleAdManager" , "rewardedVideo start play , onRewardedAdOpened");
                videoState = 2;

                onMoveResult.result(Constant.AD_SHOW , UIManager.getText(BnR.string.bn_tips_ad_show));
            }

            @Override
            public void onRewardedAdClosed() {
                //广告关闭
                SmallLog.showText("GoogleAdManager" , "RewardedVideo close");

                videoState = 0;//广告关闭
                onMoveResult.result(Constant.AD_CLOSE , UIManager.getText(BnR.string.bn_tips_ad_close));
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                //视频播放结束
                SmallLog.showText("GoogleAdManager" , "RewardedVideo play end , Earned reward type : " + rewardItem.getType() + " , Amount : " + rewardItem.getAmount());

                Map<String,String> extMap = new HashMap<>();
                extMap.put("verify" , "1");
                extMap.put("namd" , rewardItem.getType());
                extMap.put("amount" , rewardItem.getAmount() + "");
                onMoveResult.result(Constant.AD_ENCOURAGE , UIManager.getText(BnR.string.bn_tips_ad_show_reward));
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                String errorMsg = showErrorMsg(errorCode,"激励视频");
                SmallLog.showText("GoogleAdManager" , "RewardedVideo Play Fail");
                videoState = 0;
                onMoveResult.result(Constant.AD_ERROR , UIManager.getText(BnR.string.bn_tips_ad_show_error) + " , " + errorMsg);
            }
        };
        // show uses the activity stored by init; the callback above then keeps videoState in step.
        rewardedVideoAd.show(mActivity, adCallback);
    }

    /**
     * 显示载入框
     */
    private void showProgress(){
        // The user cannot cancel the dialog, so it stays up until closeProgress runs from the load
        // result.
        SmallLog.showText("GoogleAdManager" , "showProgress");
        progressDialog = new ProgressDialog(mActivity , 0);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(UIManager.getText(BnR.string.bn_os_loading_in));
        progressDialog.show();
    }

    /**
     * 关闭载入框
     */
    private void closeProgress(){
        // Dismisses only a dialog that is still showing. Any exception from dismiss is swallowed,
        // so the load result is still passed on afterwards.
        try{
            if(progressDialog != null && progressDialog.isShowing()){
                SmallLog.showText("GoogleAdManager" , "closeProgress");
                progressDialog.dismiss();
            }
        }catch (Exception e){}
    }

    /**
     * 拿到错误信息
     * @param code
     * @param adtype
     * @return
     */
    public String showErrorMsg(int code , String adtype){

        // Maps the four AdRequest error codes to localized text and any other code to the
        // unknown-error text, then logs it with adtype and returns it; for example,
        // ERROR_CODE_NO_FILL returns the no-fill text. Used for both load and show failures.
        String msg = "";

        switch(code){
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                msg = UIManager.getText(BnR.string.bn_os_ad_internal_error);
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                msg = UIManager.getText(BnR.string.bn_os_ad_invalid_request_error);
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                msg = UIManager.getText(BnR.string.bn_os_ad_network_error);
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                msg = UIManager.getText(BnR.string.bn_os_ad_no_fill);
                break;
            default:
                msg = UIManager.getText(BnR.string.bn_os_ad_unknown_error);
                break;
        }

        SmallLog.showText("GoogleAdManager" , adtype + " 广告加载失败 , Code : " + code + " , Msg : " + msg);
        return msg;
    }
}
