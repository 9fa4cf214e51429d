package com.jaltano.bnsmallsdk.ad;

import android.util.Log;

import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.bnad.BnFloatAdManager;
import com.jaltano.bnsmallsdk.ad.csjad.CsjAdManager;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.ad.gdtad.GdtAdManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.BnCountDownUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告帮助类，本类用于封装调用不同厂商的广告API，对外提供最终接口
 *
 */
public class BnAdHelper {

    private void showLog(String msg){
        SmallLog.show("BnAdHelper", msg);
    }

    /**
     * 调用具体的广告加载方法
     * @param adV2Entity    广告数据
     * @param bnCountDownUtils  阻塞器
     */
    public void loadAdFromType(BnAdV2Entity adV2Entity, BnCountDownUtils bnCountDownUtils){
        // 阻塞器不能为空
        if (bnCountDownUtils == null)
            return;

        // 如果广告信息为空则直接返回
        if (adV2Entity == null || adV2Entity.getAdData() == null){
            // A null entity or null ad data still calls end with the entity as given, possibly
            // null, so the blocker is released even when there is nothing to load.
            bnCountDownUtils.end(adV2Entity);
            return;
        }

        showLog("load ad from type "+ adV2Entity.getAdData().getType());

        // Every branch must call bnCountDownUtils.end exactly once, either directly or through a
        // load callback, or the waiting blocker is never released.
        switch (adV2Entity.getAdData().getType()){
            // 视频广告
            case 1:
                loadingVideoAd(adV2Entity, bnCountDownUtils);
                break;

            // banner 或开屏广告
            case 2:
            case 3:{
                showLog("load ad type is banner or splash");
                // Types 2 and 3 need no preload. They get state 3, the same state the no-preload
                // video path sets, and the blocker is released at once.
                adV2Entity.updateAdState(BnAdV2Entity.AD_LOAD_SUCCESS);
                bnCountDownUtils.end(adV2Entity);
            }
            break;

            // 浮标广告设置
            case 5:{
                loadingFloatAd(adV2Entity, bnCountDownUtils);
            }
            break;

            // 全屏视频
            case 6:{
                loadingFullScreenVideoAd(adV2Entity, bnCountDownUtils);
            }
            break;

            // 自渲染广告（信息流广告）
            case 7:{
                loadingInfoflowAd(adV2Entity, bnCountDownUtils);
            }
            break;

            // Unknown types report error code 11 before releasing the blocker.
            default:
                loadAdError(adV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "\u4e0d\u5b58\u5728\u5e7f\u544a\u7c7b\u578b");
                bnCountDownUtils.end(adV2Entity);
                break;
        }
    }

    /**
     * Marks the entity with state 2 and uploads an "err" action with the code and message.
     */
    private void loadAdError(BnAdV2Entity adV2Entity, int code, String msg){
        showLog("load ad error "+ msg);
        adV2Entity.updateAdState(BnAdV2Entity.AD_ERROR);

        // 上报数据
        Map<String, String> params = new HashMap<>();
        params.put(BN_Constant.CODE, String.valueOf(code));
        params.put(BN_Constant.MESSAGE, msg);
        adV2Entity.uploadAction("err", params);
    }

    /**
     * Used when the ad network is switched off or the id is unsupported. It reports code 11 and
     * releases the blocker, so the caller never waits on a load that will not start.
     */
    private void noOPenAd(BnAdV2Entity adV2Entity, BnCountDownUtils bnCountDownUtils){
        loadAdError(adV2Entity, Constant.BNQD_UPLOAD_ERROR_LOGIC, "\u4e0d\u5b58\u5728\u5e7f\u544a\u5546");
        bnCountDownUtils.end(adV2Entity);
    }

    /**
     * 加载视频广告
     * @param entity        广告信息实体类
     * @param bnCountDownUtils  阻塞器对象
     */
    private void loadingVideoAd(final BnAdV2Entity entity, final BnCountDownUtils bnCountDownUtils){
        showLog("will loading video ad");
        if (bnCountDownUtils == null)
            return;

        // 监听
        OnMoveLoadingResult result = new OnMoveLoadingResult() {
            @Override
            public void result(int status, String msg, BnAdV2Entity entity) {
                Log.v("mmp", "[BnAdHelper] \u5e7f\u544a\u52a0\u8f7d\u7ed3\u675f "+status +"  "+msg);
                showLog("the loading ad video result on OnMoveResult is "+status +"  "+msg);
                bnCountDownUtils.end(entity);
            }
        };

        // 加载广告
        // 判断广告信息是否为空
        if (entity == null || entity.getAdData() == null){
            showLog("will loading move ad error, the data is null");
            bnCountDownUtils.end(entity);
            // 不做操作直接返回
            return;
        }

        showLog("load ad from aid "+entity.getAdData().getAdunion_id());
        switch (entity.getAdData().getAdunion_id()){
            // 穿山甲广告
            case Constant.BN_AD_CHANNEL_CSJ:
                if (BnAdSDK.getInstance().isSwitchCsj()){
                    showLog("will loading csj move ad");
                    entity.setNeedPreloading(true);
                    CsjAdManager.getInstance().loadingMoveAd(entity, result);
                }else {
                    // 回调加载失败
                    noOPenAd(entity, bnCountDownUtils);
                }
                break;

            // 优量汇广告
            case Constant.BN_AD_CHANNEL_GDT:
                if (BnAdSDK.getInstance().isSwitchGdt()){
                    showLog("will loading gdt move ad");
                    entity.setNeedPreloading(true);
                    GdtAdManager.getInstance().loadingMoveAd(entity, result);
                }else {
                    noOPenAd(entity, bnCountDownUtils);
                }
                break;

            // 无需预加载，直接回调加载完成
            case Constant.BN_AD_CHANNEL_BN:{
                // There is no network load here. State 3 is set and result is invoked directly
                // with status 5, which releases the blocker before this method returns.
                entity.updateAdState(BnAdV2Entity.AD_LOAD_SUCCESS);
                result.result(Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_success), entity);
            }
            break;

            default:
                showLog("the ad no need load move and type is "+entity.getAdData().getAdunion_id());

                // 回调加载失败
                noOPenAd(entity, bnCountDownUtils);
                break;
        }
    }

    /**
     * 加载浮标广告
     * @param entity        广告信息实体类
     * @param bnCountDownUtils  阻塞器对象
     */
    public void loadingFloatAd(BnAdV2Entity entity, final BnCountDownUtils bnCountDownUtils){
        showLog("will loading float ad");
        // 浮标
        entity.setNeedPreloading(true);
        // The callback releases the blocker with the entity passed to this method, not entity2.
        // There is no null check, so entity must be non-null because setNeedPreloading is called
        // on it.
        BnFloatAdManager.getInstance().loadingImg(entity, new BnFloatAdManager.OnLoadCallBack() {
            @Override
            public void result(int status, String msg, String loadingId, BnAdV2Entity entity2) {
                showLog("loading float ad result "+status+" "+msg);
                bnCountDownUtils.end(entity);
            }
        });
    }

    /**
     * 加载全屏视频广告
     * @param entity    广告信息实体类
     * @param bnCountDownUtils  阻塞器对象
     */
    public void loadingFullScreenVideoAd(BnAdV2Entity entity, final BnCountDownUtils bnCountDownUtils){
        showLog("will loading fullscreen video ad");
        // 阻塞器不能为空
        if (bnCountDownUtils == null)
            return;

        // 监听
        OnMoveLoadingResult result = new OnMoveLoadingResult() {
            @Override
            public void result(int status, String msg, BnAdV2Entity entity) {
                showLog("the loading fullscreen ad result on OnMoveResult "+status +"  "+msg);
                bnCountDownUtils.end(entity);
            }
        };

        // 判断广告信息是否为空
        if (entity == null || entity.getAdData() == null){
            showLog("will loading fullscreen video ad error, the data is null");
            bnCountDownUtils.end(entity);

            // 不做操作直接返回
            return;
        }

        // Only adunion_id 1 is loaded for full-screen video; every other id reports code 11.
        switch (entity.getAdData().getAdunion_id()){
            // 穿山甲广告
            case Constant.BN_AD_CHANNEL_CSJ:
                if (BnAdSDK.getInstance().isSwitchCsj()){
                    showLog("will loading csj fullscreen video ad");
                    entity.setNeedPreloading(true);
                    CsjAdManager.getInstance().loadingFullScreenVideoAd(entity, result);
                }else {
                    // 回调加载失败
                    noOPenAd(entity, bnCountDownUtils);
                }
                break;

            default:
                showLog("the ad no need load fullscreen video and type is "+entity.getAdData().getAdunion_id());

                // 回调加载失败
                noOPenAd(entity, bnCountDownUtils);

                break;
        }
    }

    /**
     * 加载信息流广告类
     * @param entity    广告信息实体类
     * @param bnCountDownUtils  阻塞器对象
     */
    public void loadingInfoflowAd(BnAdV2Entity entity, final BnCountDownUtils bnCountDownUtils){
        showLog("will loading infoflow ad");
        // 阻塞器不能为空
        if (bnCountDownUtils == null)
            return;

        // 监听
        OnInfoflowResult result = new OnInfoflowResult() {
            @Override
            public void result(int status, String msg, BnAdV2Entity entity) {
                showLog("the loading infoflow ad result on OnMoveResult "+status +"  "+msg);
                bnCountDownUtils.end(entity);
            }
        };

        // 判断广告信息是否为空
        if (entity == null || entity.getAdData() == null){
            showLog("will loading infoflow ad error, the data is null");
            bnCountDownUtils.end(entity);
            // 不做操作直接返回
            return;
        }

        // Only adunion_id 1 is loaded for info-flow ads; every other id reports code 11.
        switch (entity.getAdData().getAdunion_id()){
            // 穿山甲广告
            case Constant.BN_AD_CHANNEL_CSJ:
                if (BnAdSDK.getInstance().isSwitchCsj()){
                    showLog("will loading csj infoflew video ad");
                    entity.setNeedPreloading(true);
                    CsjAdManager.getInstance().loadingInfoflowAd(entity, result);
                }else {
                    // 回调加载失败
                    noOPenAd(entity, bnCountDownUtils);
                }

                break;

            default:
                showLog("the ad no need load fullscreen video and type is "+entity.getAdData().getAdunion_id());

                // 回调加载失败
                noOPenAd(entity, bnCountDownUtils);
                break;
        }
    }
}
