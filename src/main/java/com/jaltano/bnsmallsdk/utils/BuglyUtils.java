package com.jaltano.bnsmallsdk.utils;

import android.content.Context;

import com.jaltano.bnsmallsdk.small.BnSmallManager;

/**
 * Crash reporting. The crash reporting service is not available in this build: init and setUid
 * only log, nothing is installed.
 */
public class BuglyUtils {

    private static void showLog(String msg) {
        SmallLog.show("BuglyUtils", msg);
    }

    public static void init(Context context) {
        showLog("crash reporting not available, nothing installed");
    }

    public static void setUid() {
        showLog("crash reporting uid " + BnSmallManager.getInstance().getUid());
    }
}
