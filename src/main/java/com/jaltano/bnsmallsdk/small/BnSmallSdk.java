/*
 * Exposes the SDK's public entry points to a game through a lazily built singleton. Each call
 * checks a global on/off switch and some arguments, then hands the real work to one
 * BnSmallController built in the constructor. init must come first: it gives BnSmallManager the
 * Activity and game params, runs the controller's sdkinit, refreshes the switch from
 * SdkUtils.getAllSwitch() and only then calls initData. Most later calls repeat the switch test
 * and report a refusal through ICallBack.result with Constant.CODE_ERROR and a message wrapped by
 * the controller. Product listing and subscription queries go straight to BuyManager, and the
 * Activity lifecycle hooks only log and forward to the controller.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.buy.manager.BuyManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.List;

public class BnSmallSdk implements SmallSdk, BaseSdk.Lifecycle {


    /**
     * Held volatile so the double-checked locking in getInstance never hands another thread a
     * reference before construction has finished.
     */
    private volatile static BnSmallSdk bnSmallSdk;
    /**
     * sdk功能开关
     */
    private boolean allSdkSwitch = true;
    /**
     * Sole delegate for almost every call; the private constructor creates it, and it lives as
     * long as the singleton.
     */
    private BnSmallController mBnSmallController;

    /**
     * Builds the controller and runs its initSdkType at once, so that setup happens on the first
     * getInstance call, before init or any other method.
     */
    private BnSmallSdk() {
        if (mBnSmallController == null) {
            mBnSmallController = new BnSmallController();
        }
        mBnSmallController.initSdkType();
    }

    /**
     * The first check skips the lock once the instance exists; the second, inside the lock on the
     * class, stops two threads that both saw null from building two instances.
     */
    public static BnSmallSdk getInstance() {
        if (bnSmallSdk == null) {
            synchronized (BnSmallSdk.class) {
                if (bnSmallSdk == null) {
                    bnSmallSdk = new BnSmallSdk();
                }
            }
        }
        return bnSmallSdk;
    }

    /**
     * 初始化 <br>
     *
     * @param act
     * @param params 游戏参数
     * @param cb
     */
    @Override
    public void init(Activity act, HashMap<String, Object> params, ICallBack cb) {
        // Context and params are stored before sdkinit and before the switch and appId checks, so
        // even a refused init leaves BnSmallManager holding this Activity and these params.
        SmallLog.show("BnSmallSdk", "sdk init");
        BnSmallManager.getInstance().setContext(act);
        if (mBnSmallController != null) {
            mBnSmallController.sdkinit(act);
        }
        BnSmallManager.getInstance().setGameParams(params);
        // The switch starts true, so calls made before init pass every gate; from here on it holds
        // what SdkUtils.getAllSwitch() returns, and false ends init with CODE_ERROR before the
        // appId check.
        allSdkSwitch = SdkUtils.getAllSwitch();
        if (!allSdkSwitch) {
            //主sdk被关闭
            SmallLog.show("BnSmallSdk", "close all function");
            cb.result(Constant.CODE_ERROR, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        // appId is read back from BnSmallManager after context and params are set; a null or empty
        // value stops init with CODE_ERROR, so initData never runs.
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getAppId())) {
            SmallLog.show("BnSmallSdk", "init error, appId is null");
            cb.result(Constant.CODE_ERROR, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_appid_null)));
            return;
        }
        // Reached only when both checks pass; initData receives the caller's cb to report the
        // outcome.
        if (mBnSmallController != null) {
            mBnSmallController.initData(cb);
        }
    }

    /**
     * 动态权限申请
     *
     * @param act
     * @param list
     * @param cb
     */
    @Override
    public void onRequestRunPermission(Activity act, List<String> list, ICallBack cb) {
        // No switch check here: the controller first gets this Activity through sdkinit, then
        // handles the permission list and reports through cb.
        SmallLog.show("BnSmallSdk", "sdk onRequestRunPermission");
        if (mBnSmallController != null) {
            mBnSmallController.sdkinit(act);
            mBnSmallController.onRequestRunPermission(act, list, cb);
        }
    }

    /**
     * 加载广告 <br>
     *
     * @param adPosId      adposId 位置id
     * @param params
     * @param cb
     */
    @Override
    public void loadingAd(String adPosId, HashMap<String, Object> params, ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk loading Ad");
        // Ad calls check the switch first, then adPosId; for example, a null or empty adPosId with
        // the switch on gets the missing-ad-id text, not the prohibited text.
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "show AD error, do not open switch");
            cb.result(Constant.CODE_ERROR, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (TextUtils.isEmpty(adPosId)) {
            SmallLog.show("BnSmallSdk", "loading AD error, adpos_id is null");
            cb.result(Constant.CODE_ERROR, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_adid_cannot_null)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.loadingAd(adPosId, params, cb);
        } else {
            SmallLog.show("BnSmallSdk", "controller is null");
            cb.result(Constant.CODE_ERROR, mBnSmallController.setMsgToData("未知错误，请稍后重试"));
        }
    }

    /**
     * 展示广告 <br>
     *
     * @param adPosId      adposId 位置id
     * @param params
     * @param cb
     */
    @Override
    public void showAd(String adPosId, HashMap<String, Object> params, ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk show Ad");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "show AD error, do not open switch");
            cb.result(Constant.CODE_ERROR, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (TextUtils.isEmpty(adPosId)) {
            SmallLog.show("BnSmallSdk", "show AD error, adpos_id is null");
            cb.result(Constant.CODE_ERROR, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_adid_cannot_null)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.showAd(adPosId, params, cb);
        }
    }

    /**
     * 分享 <br>
     *
     * @param shareInfo 分享参数
     **/
    @Override
    public synchronized void share(String shareInfo, ICallBack cb) {
        // The only synchronized method in this class, so concurrent share calls run one at a time
        // on the singleton's lock; the switch is the sole gate, and shareInfo is passed on
        // unchecked.
        SmallLog.show("BnSmallSdk", "sdk share");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            cb.result(Constant.CODE_ERROR, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.share(shareInfo, cb);
        }
    }

    /**
     * 退出接口 <br>
     *
     * @param act
     * @param cb
     */
    @Override
    public void exit(Activity act, ICallBack cb) {
        // Exit has no switch test, so it still reaches the controller after init has turned the
        // SDK off.
        SmallLog.show("BnSmallSdk", "sdk exit");
        if (mBnSmallController != null) {
            mBnSmallController.exit(act, cb);
        }
    }

    /**
     * 震动 <br>
     *
     * @param milliseconds
     * @param vibrateType
     */
    @Override
    public void shake(int milliseconds, String vibrateType) {
        SmallLog.show("BnSmallSdk", "sdk shake");
        // When the switch is off, shake returns silently, since it has no callback to report
        // through.
        if (!allSdkSwitch) {
            return;
        }
        if (mBnSmallController != null) {
            // Methods without an Activity argument, like this one, re-run sdkinit with
            // BnSmallManager's application context on every call before delegating.
            mBnSmallController.sdkinit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.shake(milliseconds, vibrateType);
        }
    }

    /**
     * 检查网络状态 <br>
     *
     * @param act
     */
    @Override
    public void sdkNetworkState(Activity act, ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk get network state");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            cb.result(Constant.CODE_ERROR, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkNetworkState(act, cb);
        }
    }

    /**
     * 获取服务器时间 <br>
     *
     * @param cb
     */
    @Override
    public void sdkGetServiceTime(ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk get service time");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            cb.result(Constant.CODE_ERROR, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkinit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.getServiceTime(cb);
        }
    }

    /**
     * 数据上报 <br>
     *
     * @param map
     */
    @Override
    public void uploadGame(HashMap<String, Object> map) {
        SmallLog.show("BnSmallSdk", "sdk uploadGame");
        // Only the log is guarded against null; the map goes to uploadGame as given, and this
        // method does not consult the switch.
        if (map != null) {
            SmallLog.show("BnSmallSdk", "sdk uploadGame " + map.toString());
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkinit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.uploadGame(map);
        }
    }

    /**
     * 保存数据 <br>
     *
     * @param value
     * @param cb
     */
    @Override
    public void saveGameData(String value, ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk saveGameData");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            cb.result(Constant.CODE_ERROR, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkinit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.saveGameData(value, cb);
        }
    }

    /**
     * 获取数据 <br>
     *
     * @param cb
     */
    @Override
    public void getGameData(ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk getGameData");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            cb.result(Constant.CODE_ERROR, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkinit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.getGameData(cb);
        }
    }

    @Override
    public void pay() {
    }

    /**
     * 获取游戏商品列表数据<br>
     *
     * @param activity
     * @param iCallBack
     */
    public void getProductList(Activity activity, ProductCallBack iCallBack) {
        // Goes directly to BuyManager with the ProductCallBack, bypassing both the switch and the
        // controller.
        SmallLog.show("BnSmallSdk", "sdk getProductList start");
        BuyManager.getInstance().getInAppCurrency(iCallBack);
    }

    /**
     * 购买
     *
     * @param activity
     * @param productInfo   商品参数
     * @param cb    回调
     */
    public void buy(Activity activity, PayOrderInfo productInfo, ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk buy start");
        // When the switch is off, a purchase is refused with CODE_ERROR before the controller sees
        // productInfo.
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            cb.result(Constant.CODE_ERROR, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }

        if (mBnSmallController != null) {
            //处理订单支付信息
            mBnSmallController.buy(activity, productInfo, cb);
        }

    }

    /**
     * 发放商品
     *
     * @param activity
     * @param notifyUrl
     */
    public void sendProduct(Activity activity, String notifyUrl) {
        SmallLog.show("BnSmallSdk", "sdk sendProduct start");
        // When the switch is off, the call only logs and returns, because there is no callback to
        // tell the caller.
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.sendProduct(activity, notifyUrl);
        }
    }

    /**
     * 设置补单监听<br>
     *
     * @param listener
     */
    public void setOnRepairListener(OnRepairOrderListener listener) {
        SmallLog.show("BnSmallSdk", "sdk sendProduct start");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            return;
        }
        // The listener reaches the controller only while the switch is on; a call made while it is
        // off drops the listener.
        if (mBnSmallController != null) {
            mBnSmallController.setOnRepairListener(listener);
        }
    }

    /**
     * 获取订阅商品列表接口<br>
     *
     * @param subscribeIds 订阅id集合
     * @param cb        回调
     */
    public void getSubProductInfo(List<String> subscribeIds, ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk getSubProductInfo start");
        // Like getProductList, this skips the switch and the controller and asks BuyManager about
        // the given subscription ids.
        BuyManager.getInstance().querySubProductInfo(subscribeIds, cb);
    }

    /**
     * onCreate and every lifecycle hook after it log and forward to the controller unchanged, with
     * no switch check, so they keep running even after init turned the SDK off.
     */
    @Override
    public void onCreate(Activity act) {
        SmallLog.show("BnSmallSdk", "onCreate");
        if (mBnSmallController != null) {
            mBnSmallController.onCreate(act);
        }
    }

    @Override
    public void onStart(Activity act) {
        SmallLog.show("BnSmallSdk", "onStart");
        if (mBnSmallController != null) {
            mBnSmallController.onStart(act);
        }
    }

    @Override
    public void onRestart(Activity act) {
        SmallLog.show("BnSmallSdk", "onRestart");
        if (mBnSmallController != null) {
            mBnSmallController.onRestart(act);
        }
    }

    @Override
    public void onResume(Activity act) {
        SmallLog.show("BnSmallSdk", "onResume");
        if (mBnSmallController != null) {
            mBnSmallController.onResume(act);
        }
    }

    @Override
    public void onPause(Activity act) {
        SmallLog.show("BnSmallSdk", "onPause");
        if (mBnSmallController != null) {
            mBnSmallController.onPause(act);
        }
    }

    @Override
    public void onStop(Activity act) {
        SmallLog.show("BnSmallSdk", "onStop");
        if (mBnSmallController != null) {
            mBnSmallController.onStop(act);
        }
    }

    @Override
    public void onDestroy(Activity act) {
        SmallLog.show("BnSmallSdk", "onDestroy");
        if (mBnSmallController != null) {
            mBnSmallController.onDestroy(act);
        }
    }

    @Override
    public void onNewIntent(Activity act, Intent intent) {
        SmallLog.show("BnSmallSdk", "onNewIntent");
        if (mBnSmallController != null) {
            mBnSmallController.onNewIntent(act, intent);
        }
    }

    @Override
    public void onWindowFocusChanged(Activity act, boolean hasFocus) {
        SmallLog.show("BnSmallSdk", "onWindowFocusChanged");
        if (mBnSmallController != null) {
            mBnSmallController.onWindowFocusChanged(act, hasFocus);
        }
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        SmallLog.show("BnSmallSdk", "onActivityResult");
        if (mBnSmallController != null) {
            mBnSmallController.onActivityResult(act, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        SmallLog.show("BnSmallSdk", "onRequestPermissionsResult");
        if (mBnSmallController != null) {
            mBnSmallController.onRequestPermissionsResult(act, requestCode, permissions, grantResults);
        }
    }
}
