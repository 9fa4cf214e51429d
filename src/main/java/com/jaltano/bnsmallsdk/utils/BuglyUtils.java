package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;

/**
 * Crash reporting. The crash reporting service is not available in this build: init only reads
 * the host's BN_SMALL_BUGLY_ID and logs it, nothing is installed.
 */
public class BuglyUtils {

    private static void showLog(String msg) {
        SmallLog.show("BuglyUtils", msg);
    }

    public static void init(Context context) {
        Object buglyId = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                buglyId = info.metaData.get(Constant.BN_SMALL_BUGLY_ID);
            }
        } catch (Exception e) {
            showLog("read bugly id error " + e.getMessage());
        }
        showLog("crash reporting not available, bugly id " + buglyId + ", nothing installed");
    }

    public static void setUid() {
        showLog("crash reporting uid " + BnSmallManager.getInstance().getUid());
    }
}
