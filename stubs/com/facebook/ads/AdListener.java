/*
 * Stand-in for the com.facebook.ads ad SDK, switched off in this build: no ad network; it only
 * gives the members the SDK calls, and a load answers "no fill" on the main looper.
 * This file: the listener of a banner.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
