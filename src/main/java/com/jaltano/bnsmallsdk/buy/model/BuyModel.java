/*
 * Singleton whose init forwards the game's Activity to GooglePlayManager.init, which logs the
 * connection with the package name; this class keeps no state of its own.
 */
package com.jaltano.bnsmallsdk.buy.model;

import android.app.Activity;

import com.jaltano.bnsmallsdk.buy.manager.GooglePlayManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * 海外版支付初始化（sdkType 2）：以游戏页面连接商店
 */
public class BuyModel {

    private static volatile BuyModel buyModel;

    public static BuyModel getInstance() {
        if (buyModel == null) {
            synchronized (BuyModel.class) {
                if (buyModel == null) {
                    buyModel = new BuyModel();
                }
            }
        }
        return buyModel;
    }

    public void init(Activity activity) {
        SmallLog.show("BuyModel", "buy model init");
        GooglePlayManager.getInstance().init(activity);
    }
}
