package com.jaltano.bnsmallsdk.channel;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.sdk.QDCallBack;

import org.json.JSONObject;

/**
 * The SDK's side of the channel plug-in. This build holds no plug-in and knows no plug-in API:
 * init answers through QDCallBack so that the game's init goes on, and the lifecycle calls forward
 * nothing.
 */
public class BnChannelAdapter {

    private static volatile BnChannelAdapter bnChannelAdapter;

    public static BnChannelAdapter getInstance() {
        if (bnChannelAdapter == null) {
            synchronized (BnChannelAdapter.class) {
                if (bnChannelAdapter == null) {
                    bnChannelAdapter = new BnChannelAdapter();
                }
            }
        }
        return bnChannelAdapter;
    }

    private void showLog(String msg) {
        SmallLog.show("BnChannelAdapter", msg);
    }

    /**
     * Without a plug-in: Constant.Channel.NO_CHANNEL. With a plug-in present: C_INIT_ERROR, since
     * this build has no binding to its API.
     */
    public void init(QDCallBack callBack) {
        JSONObject json = new JSONObject();
        int code;
        String msg;
        if (BnChannelSdkManager.getInstance().getChannelClass() == null) {
            code = Constant.Channel.NO_CHANNEL;
            msg = "无渠道";
        } else {
            code = Constant.Channel.C_INIT_ERROR;
            msg = "渠道插件不受支持";
        }
        showLog("channel init " + code + " " + msg);
        try {
            json.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callBack.cannelResult(code, json);
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
