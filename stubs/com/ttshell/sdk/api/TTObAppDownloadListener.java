/*
 * Stand-in for the CSJ (ttshell) ad SDK: no ad network; loads answer with a local ad object on the
 * main looper and a shown ad plays the listener sequence of a real ad. This file: the listener of
 * an ad's app download (the local ads offer no download, so it is never called).
 */
package com.ttshell.sdk.api;

public interface TTObAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
