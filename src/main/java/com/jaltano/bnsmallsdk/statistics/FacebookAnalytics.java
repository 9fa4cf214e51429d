package com.jaltano.bnsmallsdk.statistics;

import android.content.Context;

import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * Facebook App Events of the overseas build (SDK type 2). That service is not part of this build,
 * so init only logs it.
 */
public class FacebookAnalytics {

    private static volatile FacebookAnalytics instance;

    public static FacebookAnalytics getInstance() {
        if (instance == null) {
            synchronized (FacebookAnalytics.class) {
                if (instance == null) {
                    instance = new FacebookAnalytics();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        SmallLog.show("FacebookAnalytics", "init, Facebook App Events is not part of this build");
    }
}
