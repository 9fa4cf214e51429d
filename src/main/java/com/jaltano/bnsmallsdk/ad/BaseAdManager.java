package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.view.Gravity;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * Base of the ad network managers. It turns the game's banner location into a FrameLayout
 * gravity, and holds the calls of the first ad protocol (BnAdEntity) that the Facebook and Google
 * managers override; a manager that does not override one answers its callback with code 0.
 */
public class BaseAdManager {

    /**
     * Banner location given by the game ("location") to the gravity of the banner in the content
     * view: "1" top, any other value (the callers' default is "7") bottom, both centred
     * horizontally.
     */
    public int getBannerLocation(String location) {
        if ("1".equals(location)) {
            return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Starts the network with the game's Activity. Nothing to start here.
     */
    public void init(Activity activity) {
        SmallLog.show("BaseAdManager", "init, nothing to start for " + getClass().getSimpleName());
    }

    public void loadBannerView(BnAdEntity bnAdEntity, OnBannerAdResult onBannerAdResult) {
        onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
    }

    public void showBannerView(BnAdEntity bnAdEntity, OnBannerAdResult onBannerAdResult) {
        onBannerAdResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
    }

    public void loadRewardedVideoAd(BnAdEntity bnAdEntity, OnMoveLoadingResult onMoveLoadingResult) {
        onMoveLoadingResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function), null);
    }

    public void showRewardedVideoAd(BnAdEntity bnAdEntity, OnMoveResult onMoveResult) {
        onMoveResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
    }
}
