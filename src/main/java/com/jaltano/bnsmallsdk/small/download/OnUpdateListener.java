package com.jaltano.bnsmallsdk.small.download;

/**
 * Called once the update notice lets the game go on (the player continues, or the download started).
 */
public interface OnUpdateListener {

    void result();
}
