package com.jaltano.bnsmallsdk.statistics;

import android.content.Context;

import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * Google Analytics of the overseas build (SDK type 2). That service is not part of this build,
 * so init only logs it.
 */
public class GoogleAnalytics {

    private static volatile GoogleAnalytics instance;

    public static GoogleAnalytics getInstance() {
        if (instance == null) {
            synchronized (GoogleAnalytics.class) {
                if (instance == null) {
                    instance = new GoogleAnalytics();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        SmallLog.show("GoogleAnalytics", "init, Google Analytics is not part of this build");
    }
}
