/*
 * Answers the store calls used by BuyManager and BuyModel. init and queryOrderList only log,
 * queryPurchases always reports an empty id list, and launchPay always reports not paid. The two
 * answering calls post their listener to the main thread through one Handler, so results arrive on
 * a later turn of the main loop, even when the call itself came from the main thread.
 */
package com.jaltano.bnsmallsdk.buy.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play 结算（海外版，sdkType 2 才使用）。本构建不带 Play 结算库，这里是商店的替身：
 * 商店中没有任何购买记录，发起的购买一律回答未支付；结果在主线程回调。
 */
public class GooglePlayManager {

    private static volatile GooglePlayManager googlePlayManager;
    /**
     * Bound to the main Looper at construction, so getInstance may first run on any thread and
     * results still land on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static GooglePlayManager getInstance() {
        if (googlePlayManager == null) {
            synchronized (GooglePlayManager.class) {
                if (googlePlayManager == null) {
                    googlePlayManager = new GooglePlayManager();
                }
            }
        }
        return googlePlayManager;
    }

    private void showLog(String msg) {
        SmallLog.show("GooglePlayManager", msg);
    }

    /**
     * 连接商店
     */
    public void init(Activity activity) {
        // activity must be non-null, since its package name is read for the log.
        showLog("billing connected " + activity.getPackageName());
    }

    /**
     * 查询商店中未处理的订单（掉单）
     */
    public void queryOrderList() {
        showLog("query order list, the store has none");
    }

    /**
     * 查询这些商品中有效的购买（订阅），回调其中已购买的商品id：商店没有购买，回调空列表
     */
    public void queryPurchases(final List<String> productIds, final OnPurchasesListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLog("query purchases " + productIds + ", the store has none");
                listener.result(new ArrayList<String>());
            }
        });
    }

    /**
     * 发起购买，商店回答未支付
     */
    public void launchPay(Activity activity, String productId, final OnStorePayListener listener) {
        showLog("launch pay " + productId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.result(false, "未完成支付");
            }
        });
    }

    public interface OnPurchasesListener {
        void result(List<String> purchasedIds);
    }

    public interface OnStorePayListener {
        void result(boolean isPaid, String msg);
    }
}
