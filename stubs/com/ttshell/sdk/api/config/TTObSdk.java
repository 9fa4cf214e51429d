/*
 * Stand-in for the CSJ (ttshell) ad SDK: no ad network; loads answer with a local ad object on the
 * main looper and a shown ad plays the listener sequence of a real ad. This file: the SDK entry,
 * init hands out the ad manager.
 */
package com.ttshell.sdk.api.config;

import android.content.Context;

public class TTObSdk {

    private static volatile TTObManager adManager;

    private TTObSdk() {
    }

    /**
     * The manager exists from here on. Before init getAdManager gives null.
     */
    public static synchronized void init(Context context, TTObConfig config) {
        adManager = new TTObManager();
    }

    public static TTObManager getAdManager() {
        return adManager;
    }
}
