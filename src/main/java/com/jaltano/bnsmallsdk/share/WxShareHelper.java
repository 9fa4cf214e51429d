package com.jaltano.bnsmallsdk.share;

import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * Remembers that a share went out to WeChat, so that the controller's onStop hands the leave to
 * BnShareSdk.toWxsendMessage and the result can be answered when the player comes back.
 */
public class WxShareHelper {

    private static volatile WxShareHelper instance;

    public static WxShareHelper getInstance() {
        if (instance == null) {
            synchronized (WxShareHelper.class) {
                if (instance == null) {
                    instance = new WxShareHelper();
                }
            }
        }
        return instance;
    }

    private boolean isToWx;

    /**
     * Marks that a share went to WeChat.
     */
    public synchronized void sendMessage() {
        SmallLog.show("WxShareHelper", "share went to WeChat");
        isToWx = true;
    }

    public synchronized boolean getIsToWx() {
        return isToWx;
    }

    /**
     * The share went to WeChat has been answered.
     */
    public synchronized void clear() {
        isToWx = false;
    }
}
