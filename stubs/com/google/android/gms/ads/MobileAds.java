/*
 * Stand-in for the com.google.android.gms.ads ad SDK, switched off in this build: no ad network;
 * it only gives the members the SDK calls (old API forms), and a load answers "no fill" on the
 * main looper.
 * This file: the SDK init (nothing to start).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
