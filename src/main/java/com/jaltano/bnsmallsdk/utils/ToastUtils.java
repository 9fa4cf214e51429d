/*
 * Shows short toasts through the context saved by init, from whatever thread calls show; off the
 * main thread the toast is posted to the main looper.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts from any thread; they are shown on the main thread.
 */
public class ToastUtils {

    private static Context appContext;

    public static void init(Context context) {
        // Prefers the application context, so an Activity passed in is not kept by this static
        // field.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void show(final String msg) {
        // Before init, or for a null or empty message, the call only logs.
        if (appContext == null || TextUtils.isEmpty(msg)) {
            SmallLog.show("ToastUtils", "toast not shown: " + msg);
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
