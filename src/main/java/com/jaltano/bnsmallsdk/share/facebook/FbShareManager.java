package com.jaltano.bnsmallsdk.share.facebook;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.share.OnShareLitsener;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * Facebook share of the overseas build (sdk type 2, not reached in this build). No Facebook SDK is
 * part of this build, so a share answers a failure.
 */
public class FbShareManager {

    private static final String TAG = "FbShareManager";
    private static volatile FbShareManager instance;

    public static FbShareManager getInstance() {
        if (instance == null) {
            synchronized (FbShareManager.class) {
                if (instance == null) {
                    instance = new FbShareManager();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        SmallLog.show(TAG, "init");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // no Facebook share is ever started, so no result belongs to it
        SmallLog.show(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onFacebookShare(OnShareLitsener onShareLitsener) {
        SmallLog.show(TAG, "no Facebook share in this build");
        onShareLitsener.result(null, 0, null, UIManager.getText(BnR.string.bn_tips_share_fail)
                + "，" + UIManager.getText(BnR.string.bn_tips_no_function));
    }
}
