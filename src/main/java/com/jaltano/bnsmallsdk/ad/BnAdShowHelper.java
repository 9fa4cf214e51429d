/*
 * Routes an ad entity to a display path by its ad data type, then by its adunion channel to the
 * CSJ, GDT or BN managers. The CSJ and GDT paths run only when the matching BnAdSDK switch is on.
 * Video types 1 and 6 share one move lock, and splash type 3 has its own lock, so at most one show
 * of each kind runs at a time. A lock is released only when a terminal result code comes back. The
 * splash path launches BnSplashActivity and gets its results later through getSplashResult, using
 * a stored callback. Failures mark the entity as errored and upload an "err" action with a code
 * and message before the caller's callback is told.
 */
package com.jaltano.bnsmallsdk.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.bnad.BnFloatAdManager;
import com.jaltano.bnsmallsdk.ad.csjad.CsjAdManager;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.ad.gdtad.GdtAdManager;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.Map;

public class BnAdShowHelper {
    /**
     * 0 means idle and 1 means a type 1 or type 6 video show is running; startMove sets it and
     * endMove clears it.
     */
    private volatile int moveState = 0;
    /**
     * 0 means idle and 1 means a splash show is running; it is cleared in getSplashResult on
     * AD_CLOSE or AD_ERROR, or at once when no Context is available.
     */
    private volatile int splashState = 0;
    private static volatile BnAdShowHelper bnAdShowHelper;
    /**
     * Kept because the splash result arrives later from the activity through getSplashResult;
     * startSplash prevents it from being replaced while a splash is still running.
     */
    private BnShowAdCallBack splashShowAdCallBack;

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still share one
     * instance.
     */
    public static BnAdShowHelper getInstance() {
        if (bnAdShowHelper == null) {
            synchronized (BnAdShowHelper.class) {
                if (bnAdShowHelper == null) {
                    bnAdShowHelper = new BnAdShowHelper();
                }
            }
        }
        return bnAdShowHelper;
    }

    private void showLog(String log) {
        SmallLog.show("BnAdShowHelper", log);
    }

    /**
     * A null entity is ignored; otherwise the entity's state is set to AD_ERROR and an "err"
     * action is uploaded carrying the numeric code and the message.
     */
    private void showAdError(BnAdV2Entity bnAdV2Entity, int code, String msg) {
        if (bnAdV2Entity == null) {
            return;
        }
        bnAdV2Entity.updateAdState(BnAdV2Entity.AD_ERROR);
        Map<String, String> extra = new HashMap<>();
        extra.put("code", String.valueOf(code));
        extra.put("msg", msg);
        bnAdV2Entity.uploadAction("err", extra);
    }

    /**
     * 展示广告
     */
    public void showAd(BnAdV2Entity bnAdV2Entity, BnShowAdCallBack bnShowAdCallBack) {
        // With no callback there is nowhere to report, so it returns before any upload or lock
        // change.
        if (bnShowAdCallBack == null) {
            return;
        }
        if (bnAdV2Entity == null) {
            bnShowAdCallBack.result(bnAdV2Entity, Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_get_ad_error));
            return;
        }

        showLog("show ad from type " + bnAdV2Entity.getAdData().getType());
        switch (bnAdV2Entity.getAdData().getType()) {
            case 1:
                // The lock is taken before dispatch; if a video is already running, this request
                // fails and the lock stays with the running show.
                if (!startMove()) {
                    showLog("show move now , can not repeat");
                    showAdError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "当前广告正在展示，请勿重复展示");
                    bnShowAdCallBack.result(bnAdV2Entity, Constant.AD_ERROR,
                            UIManager.getText(BnR.string.bn_tips_show_ad_now));
                    return;
                }
                showVideoAd(bnAdV2Entity, bnShowAdCallBack);
                break;
            case 2:
                showBannerAd(bnAdV2Entity, bnShowAdCallBack);
                break;
            case 3:
                if (!startSplash()) {
                    showLog("show splash now , can not repeat");
                    showAdError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "当前广告正在展示，请勿重复展示");
                    bnShowAdCallBack.result(bnAdV2Entity, Constant.AD_ERROR,
                            UIManager.getText(BnR.string.bn_tips_show_ad_now));
                    return;
                }
                // The callback is stored before the activity starts so that getSplashResult can
                // reach it.
                splashShowAdCallBack = bnShowAdCallBack;
                showSplashAd(bnAdV2Entity);
                break;
            case 5:
                showFloatAd(bnAdV2Entity, bnShowAdCallBack);
                break;
            case 6:
                if (!startMove()) {
                    showLog("show move now , can not repeat");
                    showAdError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "当前有广告正在展示，请勿重复展示");
                    bnShowAdCallBack.result(bnAdV2Entity, Constant.AD_ERROR,
                            UIManager.getText(BnR.string.bn_tips_show_ad_now));
                    return;
                }
                showFullScreenVideoAd(bnAdV2Entity, bnShowAdCallBack);
                break;
            default:
                // An unknown type uploads the "err" action directly and leaves the entity's state
                // unchanged, unlike showAdError.
                Map<String, String> extra = new HashMap<>();
                extra.put("code", String.valueOf(Constant.BNQD_UPLOAD_ERROR_LOGIC));
                extra.put("msg", "不存在广告类型");
                bnAdV2Entity.uploadAction("err", extra);
                bnShowAdCallBack.result(bnAdV2Entity, Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_type));
                break;
        }
    }

    /**
     * 展示视频广告
     */
    private void showVideoAd(final BnAdV2Entity bnAdV2Entity, final BnShowAdCallBack bnShowAdCallBack) {
        showLog("will show video ad ");
        // Releases the move lock on AD_ERROR, AD_CLOSE or AD_ENCOURAGE before forwarding the
        // result; any other code is forwarded while the lock stays held.
        final OnMoveResult result = new OnMoveResult() {
            @Override
            public void result(int code, String msg) {
                showLog("the ad result on OnMoveResult " + code + "  " + msg);
                if (code == Constant.AD_ERROR || code == Constant.AD_CLOSE || code == Constant.AD_ENCOURAGE) {
                    endMove();
                }
                if (bnShowAdCallBack != null) {
                    bnShowAdCallBack.result(bnAdV2Entity, code, msg);
                }
            }
        };
        showLog("show ad from aid " + bnAdV2Entity.getAdData().getAdunion_id());
        switch (bnAdV2Entity.getAdData().getAdunion_id()) {
            case Constant.BN_AD_CHANNEL_CSJ:
                if (BnAdSDK.getInstance().isSwitchCsj()) {
                    CsjAdManager.getInstance().showMoveAd(bnAdV2Entity, result);
                } else {
                    // Reporting a disabled channel through result rather than the caller's
                    // callback also releases the move lock, because AD_ERROR ends the move.
                    result.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
                }
                break;
            case Constant.BN_AD_CHANNEL_GDT:
                if (BnAdSDK.getInstance().isSwitchGdt()) {
                    GdtAdManager.getInstance().showMoveAd(bnAdV2Entity, result);
                } else {
                    result.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
                }
                break;
            case Constant.BN_AD_CHANNEL_BN:
                showLog("will show bn move ad");
                // The BN channel has no switch check and always goes to BnVideoManager.
                BnVideoManager.getInstance().showMoveAd(bnAdV2Entity, result);
                break;
            default:
                bnAdV2Entity.updateAdState(BnAdV2Entity.AD_ERROR);
                showAdError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "不存在广告商");
                // Passing AD_ERROR through result releases the move lock taken in showAd.
                result.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_advertiser));
                break;
        }
    }

    /**
     * Synchronized test-and-set: from 0 the first call sets 1 and returns true, and every later
     * call returns false until endMove resets it to 0.
     */
    private synchronized boolean startMove() {
        if (moveState != 0) {
            return false;
        } else {
            moveState = 1;
            return true;
        }
    }

    private synchronized void endMove() {
        moveState = 0;
    }

    /**
     * 展示横幅广告
     */
    private void showBannerAd(final BnAdV2Entity bnAdV2Entity, final BnShowAdCallBack bnShowAdCallBack) {
        final OnBannerAdResult result = new OnBannerAdResult() {
            @Override
            public void result(int code, String msg) {
                if (bnShowAdCallBack != null) {
                    bnShowAdCallBack.result(bnAdV2Entity, code, msg);
                }
            }
        };
        // Failures here go through result, which only forwards to the caller because banners take
        // no lock.
        if (bnAdV2Entity == null || bnAdV2Entity.getAdData() == null) {
            showLog("show video can not get adunion_id");
            showAdError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告数据失败");
            result.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_get_ad_data_error));
            return;
        }
        showLog("show ad from aid " + bnAdV2Entity.getAdData().getAdunion_id());
        switch (bnAdV2Entity.getAdData().getAdunion_id()) {
            case Constant.BN_AD_CHANNEL_CSJ:
                if (BnAdSDK.getInstance().isSwitchCsj()) {
                    CsjAdManager.getInstance().showBannerAd(bnAdV2Entity, result);
                } else {
                    result.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
                }
                break;
            case Constant.BN_AD_CHANNEL_GDT:
                if (BnAdSDK.getInstance().isSwitchGdt()) {
                    GdtAdManager.getInstance().showBannerAd(bnAdV2Entity, result);
                } else {
                    result.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
                }
                break;
            default:
                showLog("the adObtainEntity.getAdunion_id() is not 1 or 2");
                showAdError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告渠道失败");
                result.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_get_ad_channel_error));
                break;
        }
    }

    /**
     * 展示启动广告
     */
    private void showSplashAd(BnAdV2Entity bnAdV2Entity) {
        // The entity is passed as a Serializable inside a Bundle under "ad_data", and the Bundle
        // is put under "bn_bundle"; the receiving activity must read these same keys.
        if (BnSmallManager.getInstance().getContext() != null) {
            showLog("intent splashActivity");
            Context context = BnSmallManager.getInstance().getContext();
            Intent intent = new Intent(context, BnSplashActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ad_data", bnAdV2Entity);
            intent.putExtra("bn_bundle", bundle);
            context.startActivity(intent);
        } else {
            // With no Context no activity will ever report back, so the error is sent now and the
            // splash lock is released here.
            if (splashShowAdCallBack != null) {
                splashShowAdCallBack.result(bnAdV2Entity, Constant.AD_ERROR,
                        UIManager.getText(BnR.string.bn_tips_open_splash_ad_error));
            }
            endSplash();
        }
    }

    private synchronized boolean startSplash() {
        if (splashState != 0) {
            return false;
        } else {
            splashState = 1;
            return true;
        }
    }

    private synchronized void endSplash() {
        splashState = 0;
    }

    /**
     * 直接展示开屏广告
     */
    public void openSplashAd(BnAdV2Entity bnAdV2Entity, ViewGroup viewGroup, OnSplashResult onSplashResult) {
        // Unlike showAd, this path takes no splash lock and stores no callback, and it draws into
        // the caller's ViewGroup; onSplashResult is called without a null check, so callers must
        // pass one.
        if (bnAdV2Entity == null || bnAdV2Entity.getAdData() == null) {
            showAdError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告数据失败");
            onSplashResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_get_ad_data_error));
            return;
        }
        showLog("show ad from aid " + bnAdV2Entity.getAdData().getAdunion_id());
        switch (bnAdV2Entity.getAdData().getAdunion_id()) {
            case Constant.BN_AD_CHANNEL_CSJ:
                if (BnAdSDK.getInstance().isSwitchCsj()) {
                    CsjAdManager.getInstance().showSplashAd(bnAdV2Entity, viewGroup, onSplashResult);
                } else {
                    onSplashResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
                }
                break;
            case Constant.BN_AD_CHANNEL_GDT:
                if (BnAdSDK.getInstance().isSwitchGdt()) {
                    GdtAdManager.getInstance().showSplashAd(bnAdV2Entity, viewGroup, onSplashResult);
                } else {
                    onSplashResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
                }
                break;
            default:
                // The unknown-channel case uploads the no-ad-type text as its message rather than
                // a fixed string.
                showAdError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, UIManager.getText(BnR.string.bn_tips_no_ad_type));
                onSplashResult.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_type));
                break;
        }
    }

    /**
     * 获取启动广告回调
     */
    public void getSplashResult(BnAdV2Entity bnAdV2Entity, int code, String msg) {
        // Every code is forwarded first; only AD_CLOSE or AD_ERROR then frees the splash lock, so
        // an intermediate code keeps a new splash from starting.
        showLog("get splash result form Activity " + code);
        if (splashShowAdCallBack != null) {
            splashShowAdCallBack.result(bnAdV2Entity, code, msg);
        }
        if (code == Constant.AD_CLOSE || code == Constant.AD_ERROR) {
            endSplash();
        }
    }

    /**
     * 展示悬浮广告
     */
    private void showFloatAd(final BnAdV2Entity bnAdV2Entity, final BnShowAdCallBack bnShowAdCallBack) {
        // Only the BN channel can show a float ad; any other channel is reported as an unknown
        // advertiser.
        if (bnAdV2Entity.getAdData().getAdunion_id() == Constant.BN_AD_CHANNEL_BN) {
            showLog("will show bn float ad");
            BnFloatAdManager.getInstance().showFloatAd(bnAdV2Entity, new BnFloatAdManager.OnShowAdCallBack() {
                @Override
                public void result(int code, String msg, BnAdV2Entity entity) {
                    // The original entity is forwarded, not the one the float manager hands back.
                    bnShowAdCallBack.result(bnAdV2Entity, code, msg);
                }
            });
        } else {
            showLog("showFloatAd error, the adObtainEntity.getAdunion_id() is not 5");
            showAdError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "搜索不到该广告商");
            bnShowAdCallBack.result(bnAdV2Entity, Constant.AD_ERROR,
                    UIManager.getText(BnR.string.bn_tips_no_advertiser));
        }
    }

    /**
     * 展示全屏视频广告
     */
    private void showFullScreenVideoAd(final BnAdV2Entity bnAdV2Entity, final BnShowAdCallBack bnShowAdCallBack) {
        showLog("will show video ad ");
        // Same release rule as the video wrapper; both share moveState, so a full-screen video and
        // a regular video cannot overlap.
        final OnMoveResult result = new OnMoveResult() {
            @Override
            public void result(int code, String msg) {
                showLog("the ful ad result on OnMoveResult " + code + "  " + msg);
                if (code == Constant.AD_ERROR || code == Constant.AD_CLOSE || code == Constant.AD_ENCOURAGE) {
                    endMove();
                }
                if (bnShowAdCallBack != null) {
                    bnShowAdCallBack.result(bnAdV2Entity, code, msg);
                }
            }
        };
        if (bnAdV2Entity == null || bnAdV2Entity.getAdData() == null) {
            showAdError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "获取广告数据失败");
            result.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_get_ad_data_error));
            return;
        }
        showLog("show ad from aid " + bnAdV2Entity.getAdData().getAdunion_id());
        // Only the CSJ channel supports full-screen video; GDT and BN fall to the error branch.
        if (bnAdV2Entity.getAdData().getAdunion_id() == Constant.BN_AD_CHANNEL_CSJ) {
            if (BnAdSDK.getInstance().isSwitchCsj()) {
                CsjAdManager.getInstance().showFullScreenMoveAd(bnAdV2Entity, result);
            } else {
                result.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_ad_function));
            }
        } else {
            showAdError(bnAdV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "不存在广告商");
            result.result(Constant.AD_ERROR, UIManager.getText(BnR.string.bn_tips_no_advertiser));
        }
    }
}
