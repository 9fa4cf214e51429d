/*
 * Counts the game's started Activities through the forwarded onStart and onStop calls. Once init
 * has run and the count drops back to zero, it asks BnQueueFileManager to upload the queued ad
 * statistics. The singleton keeps two pieces of state: the init flag and the started count. The
 * other lifecycle calls only log.
 */
package com.jaltano.bnsmallsdk.ad.statistics;

import android.app.Activity;
import android.content.Context;

import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * Ad statistics along the game's Activity lifecycle: when the game's last started Activity
 * stops (the game goes to the background), the pending ad entries are handed to
 * BnQueueFileManager's upload, which sends those that are due.
 */
public class BnStatisticsAdSDK {

    /**
     * Created lazily by getInstance; volatile, so the double-checked creation publishes the
     * finished object to other threads.
     */
    private static volatile BnStatisticsAdSDK bnStatisticsAdSDK;
    private boolean isInit = false;
    /**
     * Activities started and not yet stopped: A starts (1), B starts (2), A stops (1), B stops
     * (0), and only that last stop uploads.
     */
    private int startedCount = 0;

    public static BnStatisticsAdSDK getInstance() {
        if (bnStatisticsAdSDK == null) {
            synchronized (BnStatisticsAdSDK.class) {
                if (bnStatisticsAdSDK == null) {
                    bnStatisticsAdSDK = new BnStatisticsAdSDK();
                }
            }
        }
        return bnStatisticsAdSDK;
    }

    private void showLog(String msg) {
        SmallLog.show("BnStatisticsAdSDK", msg);
    }

    public void init(Context context) {
        showLog("init " + (context == null ? "without context" : context.getPackageName()));
        isInit = true;
    }

    public void onStart(Activity activity) {
        startedCount++;
        showLog("onStart " + name(activity) + ", started " + startedCount);
    }

    public void onResume(Activity activity) {
        showLog("onResume " + name(activity));
    }

    public void onPause(Activity activity) {
        showLog("onPause " + name(activity));
    }

    public void onStop(Activity activity) {
        // Clamped at zero, so an onStop without a matching onStart cannot push the count negative.
        if (startedCount > 0) {
            startedCount--;
        }
        showLog("onStop " + name(activity) + ", started " + startedCount);
        if (isInit && startedCount == 0) {
            showLog("game in background, upload ad statistics");
            BnQueueFileManager.getInstance().upload();
        }
    }

    public void onDestroy(Activity activity) {
        showLog("onDestroy " + name(activity));
    }

    private String name(Activity activity) {
        return activity == null ? "null" : activity.getClass().getSimpleName();
    }
}
