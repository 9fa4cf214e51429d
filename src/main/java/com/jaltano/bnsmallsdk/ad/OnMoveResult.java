package com.jaltano.bnsmallsdk.ad;

/**
 * Result of showing a video or full-screen video ad.
 * Codes: 0 error, 1 shown, 2 closed, 3 clicked, 4 reward, 6 skipped.
 */
public interface OnMoveResult {
    void result(int code, String msg);
}
