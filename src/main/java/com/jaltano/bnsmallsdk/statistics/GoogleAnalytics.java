package com.jaltano.bnsmallsdk.statistics;

import android.content.Context;

import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * Google Analytics of the overseas build (SDK type 2). That service is not part of this build, so init only
 * records that the statistics were asked for and logs it.
 */
public class GoogleAnalytics {

    private static volatile GoogleAnalytics instance;
    private boolean isInit = false;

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
        if (isInit) {
            return;
        }
        isInit = true;
        SmallLog.show("GoogleAnalytics", "init, Google Analytics is not part of this build");
    }
}
