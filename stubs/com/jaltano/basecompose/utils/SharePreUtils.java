/*
 * Working replacement of the maker's utility library (com.jaltano.basecompose.utils): the SDK's
 * own values in one SharedPreferences file. init(Context) keeps the application context, which
 * FileUtils also uses for the app's storage.
 */
package com.jaltano.basecompose.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreUtils {

    private static final String FILE_NAME = "bn_small_sdk";

    private static Context appContext;
    private static SharedPreferences preferences;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** The application context given to init, null before init. */
    static Context getContext() {
        return appContext;
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }
}
