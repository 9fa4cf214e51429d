/*
 * Exposes one process-wide entry point for the game SDK and hands each call, unchanged, to a
 * single BnQdAdapterSdk held by that instance. Callers get the object through getInstance, then
 * use init, feature methods such as ads, sharing, saved game data and purchases, and the activity
 * lifecycle hooks. Each public SDK method logs its own name under the BN_DEBUG tag and then
 * forwards its arguments. No state is kept here besides the adapter and no checks are added, so
 * any call order or result timing is set by the adapter.
 */
package com.jaltano.bnsmallsdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;

import java.util.HashMap;
import java.util.List;

public class BnQdSDK implements BaseSdk, BaseSdk.Lifecycle {

    /**
     * Held as volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed instance, not one whose fields are still being set.
     */
    private static volatile BnQdSDK bnQdSDK;
    /**
     * Created once with the instance and not reassigned anywhere in this class, so each null check
     * below passes and every call is forwarded.
     */
    private BnQdAdapterSdk bnQdAdapterSdk = new BnQdAdapterSdk();

    /**
     * Double-checked locking: the first null test skips the lock once the instance exists, and the
     * second test, inside the lock, stops two threads that both saw null from each creating its
     * own copy.
     */
    public static BnQdSDK getInstance() {
        if (bnQdSDK == null) {
            synchronized (BnQdSDK.class) {
                if (bnQdSDK == null) {
                    bnQdSDK = new BnQdSDK();
                }
            }
        }
        return bnQdSDK;
    }

    /**
     * Private so that getInstance is the only way to obtain the object, keeping one adapter shared
     * by all callers.
     */
    private BnQdSDK() {
    }

    /**
     * Writes at verbose level, so these traces appear only when the log viewer shows verbose
     * output.
     */
    private void showLog(String strLog) {
        Log.v("BN_DEBUG", strLog);
    }

    /**
     * Passes the same activity, map and callback objects on; nothing is copied or validated here.
     */
    @Override
    public void init(Activity activity, HashMap<String, Object> params, ICallBack iCallBack) {
        showLog("[BnQdSDK] init");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.init(activity, params, iCallBack);
        }
    }

    @Override
    public void onRequestRunPermission(Activity activity, List<String> deniedPermissions, ICallBack iCallBack) {
        showLog("[BnQdSDK] onRequestRunPermission");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.onRequestRunPermission(activity, deniedPermissions, iCallBack);
        }
    }

    public void loadingAd(Activity activity, HashMap<String, Object> params, ICallBack iCallBack) {
        showLog("[BnQdSDK] loadingAd");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.loadingAd(activity, params, iCallBack);
        }
    }

    public void showAd(Activity activity, HashMap<String, Object> params, ICallBack iCallBack) {
        showLog("[BnQdSDK] showAd");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.showAd(activity, params, iCallBack);
        }
    }

    public void share(Activity activity, String extra, ICallBack iCallBack) {
        showLog("[BnQdSDK] share");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.share(activity, extra, iCallBack);
        }
    }

    /**
     * The duration and amplitude string are forwarded without any range or format check.
     */
    public void shake(int time, String amplitudes) {
        showLog("[BnQdSDK] shake");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.shake(time, amplitudes);
        }
    }

    public void uploadGame(HashMap<String, Object> params) {
        showLog("[BnQdSDK] uploadGame");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.uploadGame(params);
        }
    }

    /**
     * The data string is forwarded as given, even if null or empty; this method returns nothing,
     * so any outcome reaches the caller through iCallBack.
     */
    public void saveGameData(String data, ICallBack iCallBack) {
        showLog("[BnQdSDK] saveGameData");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.saveGameData(data, iCallBack);
        }
    }

    public void getGameData(ICallBack iCallBack) {
        showLog("[BnQdSDK] getGameData");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.getGameData(iCallBack);
        }
    }

    public void sdkNetworkState(Activity activity, ICallBack iCallBack) {
        showLog("[BnQdSDK] sdkNetworkState");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.sdkNetworkState(activity, iCallBack);
        }
    }

    public void sdkGetServiceTime(ICallBack iCallBack) {
        showLog("[BnQdSDK] sdkGetServiceTime");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.sdkGetServiceTime(iCallBack);
        }
    }

    /**
     * Uses ProductCallBack rather than ICallBack, so product results arrive through a different
     * callback type than the other calls.
     */
    public void getProductList(Activity activity, ProductCallBack callBack) {
        showLog("[BnQdSDK] getProductList");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.getProductList(activity, callBack);
        }
    }

    /**
     * Order details travel in PayOrderInfo; as with the other calls, the purchase outcome can
     * reach the caller only through iCallBack, since nothing is returned.
     */
    public void buy(Activity activity, PayOrderInfo payOrderInfo, ICallBack iCallBack) {
        showLog("[BnQdSDK] buy");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.buy(activity, payOrderInfo, iCallBack);
        }
    }

    /**
     * Takes only an order id and no callback, so nothing reports back from this call itself.
     */
    public void sendProduct(Activity activity, String orderId) {
        showLog("[BnQdSDK] sendProduct");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.sendProduct(activity, orderId);
        }
    }

    /**
     * The listener is not kept in this class; it is handed straight to the adapter.
     */
    public void setOnRepairListener(OnRepairOrderListener listener) {
        showLog("[BnQdSDK] setOnRepairListener");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.setOnRepairListener(listener);
        }
    }

    public void getSubProductInfo(List<String> products, ICallBack iCallBack) {
        showLog("[BnQdSDK] getSubProductInfo");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.getSubProductInfo(products, iCallBack);
        }
    }

    @Override
    public void exit(Activity activity, ICallBack iCallBack) {
        showLog("[BnQdSDK] exit");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.exit(activity, iCallBack);
        }
    }

    /**
     * The lifecycle hooks from here down only forward, so they take effect only if the host
     * activity calls each one from its matching callback.
     */
    @Override
    public void onCreate(Activity activity) {
        showLog("[BnQdSDK] onCreate");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        showLog("[BnQdSDK] onStart");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        showLog("[BnQdSDK] onRestart");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        showLog("[BnQdSDK] onResume");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        showLog("[BnQdSDK] onPause");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        showLog("[BnQdSDK] onStop");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        showLog("[BnQdSDK] onDestroy");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.onDestroy(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        showLog("[BnQdSDK] onNewIntent");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.onNewIntent(activity, intent);
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        showLog("[BnQdSDK] onWindowFocusChanged");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.onWindowFocusChanged(activity, hasFocus);
        }
    }

    /**
     * Request and result codes are not filtered here, so the adapter sees every result the host
     * passes in, including ones meant for other parts of the app.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        showLog("[BnQdSDK] onActivityResult");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Permission arrays are forwarded as received; matching them to an earlier request is left to
     * the adapter.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        showLog("[BnQdSDK] onRequestPermissionsResult");
        if (bnQdAdapterSdk != null) {
            bnQdAdapterSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
