/*
 * Stand-in for the com.google.android.gms.ads ad SDK, switched off in this build: no ad network;
 * it only gives the members the SDK calls (old API forms), and a load answers "no fill" on the
 * main looper.
 * This file: the banner size.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
