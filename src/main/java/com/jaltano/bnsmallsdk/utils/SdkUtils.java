package com.jaltano.bnsmallsdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.util.List;

/**
 * Switches from the host's manifest meta-data, the game's content view and the foreground state.
 */
public class SdkUtils {

    /**
     * Meta-data key of the switch of all SDK functions; closed, every function answers the prohibit text.
     */
    private static final String BN_SMALL_ALL_SWITCH = "BN_SMALL_ALL_SWITCH";

    private static void showLog(String msg) {
        SmallLog.show("SdkUtils", msg);
    }

    public static boolean getAllSwitch() {
        return functionSwitch(BN_SMALL_ALL_SWITCH, true);
    }

    /**
     * A switch from the host's meta-data (boolean, or the text "true"/"false"); def when it is not set.
     */
    public static boolean functionSwitch(String key, boolean def) {
        Context context = BnSmallManager.getInstance().getContext();
        if (context == null) {
            showLog("switch " + key + " read without context, default " + def);
            return def;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(key)) {
                Object value = info.metaData.get(key);
                if (value instanceof Boolean) {
                    return (Boolean) value;
                }
                if ("true".equalsIgnoreCase(String.valueOf(value))) {
                    return true;
                }
                if ("false".equalsIgnoreCase(String.valueOf(value))) {
                    return false;
                }
            }
        } catch (Exception e) {
            showLog("read switch " + key + " error " + e.getMessage());
        }
        return def;
    }

    /**
     * The content view (android.R.id.content) of the game's Activity; null when the SDK holds no Activity.
     */
    public static ViewGroup getMainContentView() {
        Context context = BnSmallManager.getInstance().getContext();
        if (context instanceof Activity) {
            return ((Activity) context).findViewById(android.R.id.content);
        }
        return null;
    }

    /**
     * True when the app's process is the foreground process.
     */
    public static boolean isAppOnForeground(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = activity.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
