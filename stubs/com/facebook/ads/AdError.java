/*
 * Stand-in for the com.facebook.ads ad SDK, switched off in this build: no ad network; it only
 * gives the members the SDK calls, and a load answers "no fill" on the main looper.
 * This file: the error of a load.
 */
package com.facebook.ads;

public class AdError {

    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
