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
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 商店中属于该用户的有效购买（商品id）。替身商店从不完成购买，所以始终为空
     */
    private final List<String> ownedProducts = new ArrayList<>();
    private boolean isConnected = false;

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
        isConnected = true;
        showLog("billing connected " + activity.getPackageName());
    }

    /**
     * 查询商店中未处理的订单（掉单）
     */
    public void queryOrderList() {
        if (!isConnected) {
            showLog("query order list cancel, billing not connected");
            return;
        }
        showLog("query order list, found " + ownedProducts.size());
        for (String productId : ownedProducts) {
            showLog("unfinished order of " + productId);
        }
    }

    /**
     * 查询这些商品中有效的购买（订阅），回调其中已购买的商品id
     */
    public void queryPurchases(final List<String> productIds, final OnPurchasesListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<String> purchased = new ArrayList<>();
                for (String productId : productIds) {
                    if (ownedProducts.contains(productId)) {
                        purchased.add(productId);
                    }
                }
                showLog("query purchases " + productIds + " found " + purchased);
                listener.result(purchased);
            }
        });
    }

    /**
     * 发起购买，商店回答未支付
     */
    public void launchPay(Activity activity, final String productId, final OnStorePayListener listener) {
        showLog("launch pay " + productId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.result(ownedProducts.contains(productId), "未完成支付");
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
