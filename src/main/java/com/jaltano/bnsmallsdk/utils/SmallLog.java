package com.jaltano.bnsmallsdk.utils;

import android.util.Log;

/**
 * The SDK's log. The host's meta-data BN_SMALL_LOG_LEVEL sets the level: 0 keeps it silent.
 */
public class SmallLog {

    private static final String TAG = "BnSmallSdk";
    private static volatile int level = 1;

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    public static void show(String tag, String msg) {
        if (level >= 1) {
            Log.i(TAG, tag + ": " + msg);
        }
    }

    public static void showText(String tag, String msg) {
        if (level >= 1) {
            Log.d(TAG, tag + ": " + msg);
        }
    }
}
