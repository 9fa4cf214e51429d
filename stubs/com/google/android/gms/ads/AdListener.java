/*
 * Stand-in for the com.google.android.gms.ads ad SDK, switched off in this build: no ad network;
 * it only gives the members the SDK calls (old API forms), and a load answers "no fill" on the
 * main looper.
 * This file: the listener of a banner.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
