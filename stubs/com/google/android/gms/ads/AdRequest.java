/*
 * Stand-in for the com.google.android.gms.ads ad SDK, switched off in this build: no ad network;
 * it only gives the members the SDK calls (old API forms), and a load answers "no fill" on the
 * main looper.
 * This file: the ad request and the load error codes.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
