/*
 * Implements BaseSdk and its Lifecycle by forwarding each call to the BnSmallSdk singleton, with
 * matching arguments in nearly every case. Before loading an ad, showing an ad, sharing or paying,
 * it first stores the activity in BnSmallManager under that feature's own setter, so the singleton
 * can reach that activity later. The ad calls also pull the ad position id out of the info map and
 * pass it alongside the full map. Methods without a modifier are package-private, so only classes
 * in com.jaltano.bnsmallsdk.sdk can call them. The interface and lifecycle overrides are public.
 */
package com.jaltano.bnsmallsdk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;
import com.jaltano.bnsmallsdk.utils.HashUtils;

import java.util.HashMap;
import java.util.List;

public class BnQdAdapterSdk implements BaseSdk, BaseSdk.Lifecycle {

    @Override
    public void init(Activity activity, HashMap<String, Object> params, final ICallBack iCallBack) {

        BnSmallSdk.getInstance().init(activity, params, iCallBack);
    }

    @Override
    public void onRequestRunPermission(Activity activity, List<String> needPermissionList, final ICallBack iCallBack) {
        BnSmallSdk.getInstance().onRequestRunPermission(activity, needPermissionList, iCallBack);
    }

    /**
     * The activity is stored through setLadContext before the load is forwarded, so BnSmallSdk can
     * reach it while loading.
     */
    void loadingAd(Activity activity, HashMap<String, Object> adInfo, final ICallBack iCallBack) {
        BnSmallManager.getInstance().setLadContext(activity);

        String adposid = getAdposidFromMap(adInfo);
        BnSmallSdk.getInstance().loadingAd(adposid, adInfo, iCallBack);
    }

    /**
     * The same pattern as loadingAd, but the activity goes into the slot set by setSadContext,
     * kept apart from the loading one.
     */
    void showAd(Activity activity, HashMap<String, Object> adInfo, final ICallBack iCallBack) {
        BnSmallManager.getInstance().setSadContext(activity);

        String adposid = getAdposidFromMap(adInfo);
        BnSmallSdk.getInstance().showAd(adposid, adInfo, iCallBack);
    }

    /**
     * The position id is read from the "adpos_id" key. The map is forwarded whole as well, so its
     * other keys still reach BnSmallSdk.
     */
    private String getAdposidFromMap(HashMap<String, Object> adInfo) {
        return HashUtils.getHashStrValue(adInfo, "adpos_id");
    }

    /**
     * The activity is stored through setShareContext first; the share call itself receives only
     * the extra string and callback.
     */
    void share(Activity activity, String extra, final ICallBack iCallBack) {
        BnSmallManager.getInstance().setShareContext(activity);
        BnSmallSdk.getInstance().share(extra, iCallBack);
    }

    void shake(int milliseconds, String vibrateType) {
        BnSmallSdk.getInstance().shake(milliseconds, vibrateType);
    }

    void uploadGame(HashMap<String, Object> uploadInfo) {
        BnSmallSdk.getInstance().uploadGame(uploadInfo);
    }

    void saveGameData(String jsonData, final ICallBack iCallBack) {
        BnSmallSdk.getInstance().saveGameData(jsonData, iCallBack);
    }

    void getGameData(final ICallBack iCallBack) {
        BnSmallSdk.getInstance().getGameData(iCallBack);
    }

    void sdkNetworkState(final Activity activity, final ICallBack iCallBack) {
        BnSmallSdk.getInstance().sdkNetworkState(activity, iCallBack);
    }

    void sdkGetServiceTime(final ICallBack iCallBack) {
        BnSmallSdk.getInstance().sdkGetServiceTime(iCallBack);
    }

    void getProductList(final Activity activity, final ProductCallBack callBack) {
        BnSmallSdk.getInstance().getProductList(activity,callBack);
    }

    /**
     * The activity is stored through setPayContexy and also passed directly to buy.
     */
    void buy(final Activity activity, final PayOrderInfo orderInfo, final ICallBack callBack) {
        BnSmallManager.getInstance().setPayContexy(activity);
        BnSmallSdk.getInstance().buy(activity,orderInfo,callBack);
    }

    /**
     * Public, unlike the neighbouring feature methods, so code outside this package can hand over
     * a delivered order.
     */
    public void sendProduct(Activity activity, String order) {
        BnSmallSdk.getInstance().sendProduct(activity,order);
    }

    /**
     * The listener is handed to BnSmallSdk unchanged and held there.
     */
    public void setOnRepairListener(OnRepairOrderListener listener) {
        BnSmallSdk.getInstance().setOnRepairListener(listener);
    }

    void getSubProductInfo(List<String> iapCodeList,ICallBack callBack) {
        BnSmallSdk.getInstance().getSubProductInfo(iapCodeList,callBack);
    }

    @Override
    public void exit(Activity activity, final ICallBack iCallBack) {
        BnSmallSdk.getInstance().exit(activity, iCallBack);
    }

    /**
     * Each lifecycle callback from here down forwards one-to-one with the same arguments, so the
     * host must call them in step with the activity's own lifecycle.
     */
    @Override
    public void onCreate(Activity activity) {
        BnSmallSdk.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        BnSmallSdk.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        BnSmallSdk.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        BnSmallSdk.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        BnSmallSdk.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        BnSmallSdk.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        BnSmallSdk.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        BnSmallSdk.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        BnSmallSdk.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    /**
     * Result and permission callbacks are forwarded as received, leaving request-code matching to
     * BnSmallSdk.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BnSmallSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,  int[] grantResults) {
        BnSmallSdk.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
