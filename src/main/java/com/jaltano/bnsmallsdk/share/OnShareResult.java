package com.jaltano.bnsmallsdk.share;

/**
 * Result of one platform share (WxManager, QQManager): code 1 success, 0 failure or cancel.
 */
public interface OnShareResult {
    void result(int code, String msg);
}
