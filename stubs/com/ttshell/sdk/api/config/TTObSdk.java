/*
 * Stand-in for the CSJ (ttshell) ad SDK: no ad network; loads answer with a local ad object on the
 * main looper and a shown ad plays the listener sequence of a real ad. This file: the SDK entry,
 * init keeps the config and hands out the ad manager.
 */
package com.ttshell.sdk.api.config;

import android.content.Context;

public class TTObSdk {

    private static volatile TTObManager adManager;

    private TTObSdk() {
    }

    /**
     * Stores the config; the manager exists from here on. Before init getAdManager gives null.
     */
    public static synchronized void init(Context context, TTObConfig config) {
        if (context == null || config == null) {
            throw new IllegalArgumentException("context and config must not be null");
        }
        Context app = context.getApplicationContext();
        adManager = new TTObManager(app != null ? app : context);
    }

    public static TTObManager getAdManager() {
        return adManager;
    }
}
