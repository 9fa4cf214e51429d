package com.jaltano.bnsmallsdk.ad;

/**
 * Result of showing a banner ad. Codes: 0 error, 1 shown, 2 closed, 3 clicked.
 */
public interface OnBannerAdResult {
    void result(int code, String msg);
}
