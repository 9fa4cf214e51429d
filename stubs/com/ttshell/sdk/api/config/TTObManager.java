/*
 * Stand-in for the CSJ (ttshell) ad SDK: no ad network; loads answer with a local ad object on the
 * main looper and a shown ad plays the listener sequence of a real ad. This file: the ad manager
 * made by TTObSdk.init, a factory of TTObNative loaders.
 */
package com.ttshell.sdk.api.config;

import android.content.Context;

import com.ttshell.sdk.api.TTObNative;

public class TTObManager {

    TTObManager() {
    }

    /**
     * The loader uses the context for the ad views.
     */
    public TTObNative createObNative(Context context) {
        return new TTObNative(context);
    }
}
