package com.jaltano.bnsmallsdk.utils;

import android.content.Context;

/**
 * OAID (MSA/MIIT device id). No OAID provider exists on this device, so getData answers its
 * callback with code 0 and the OAID stays "".
 */
public class BnMiitHelper {

    private static volatile BnMiitHelper bnMiitHelper;

    public static BnMiitHelper getInstance() {
        if (bnMiitHelper == null) {
            synchronized (BnMiitHelper.class) {
                if (bnMiitHelper == null) {
                    bnMiitHelper = new BnMiitHelper();
                }
            }
        }
        return bnMiitHelper;
    }

    private void showLog(String msg) {
        SmallLog.show("BnMiitHelper", msg);
    }

    public void init(Context context) {
        showLog("init, no oaid provider on this device");
    }

    /**
     * Answers at once: init goes on in the callback whatever the code.
     */
    public void getData(Context context, OnMiitCallBack callBack) {
        showLog("get oaid: not supported, oaid stays empty");
        callBack.result(0);
    }

    public String getOaid() {
        return "";
    }

    public interface OnMiitCallBack {
        void result(int code);
    }
}
