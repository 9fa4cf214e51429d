package com.jaltano.bnsmallsdk.channel;

import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * Looks up the channel plug-in (Constant.CHANNEL_CLASS_NAME) that a host may add. None is present
 * in this build.
 */
public class BnChannelSdkManager {

    private static volatile BnChannelSdkManager bnChannelSdkManager;
    private Class<?> channelClass;

    public static BnChannelSdkManager getInstance() {
        if (bnChannelSdkManager == null) {
            synchronized (BnChannelSdkManager.class) {
                if (bnChannelSdkManager == null) {
                    bnChannelSdkManager = new BnChannelSdkManager();
                }
            }
        }
        return bnChannelSdkManager;
    }

    private void showLog(String msg) {
        SmallLog.show("BnChannelSdkManager", msg);
    }

    public void init() {
        try {
            channelClass = Class.forName(Constant.CHANNEL_CLASS_NAME);
            showLog("channel plug-in found " + Constant.CHANNEL_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            channelClass = null;
            showLog("no channel plug-in");
        }
    }

    /**
     * The plug-in's class as found by init(); null without one.
     */
    public Class<?> getChannelClass() {
        return channelClass;
    }
}
