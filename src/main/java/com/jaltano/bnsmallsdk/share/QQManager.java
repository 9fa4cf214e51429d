/*
 * Shares plain text to QQ through an ACTION_SEND intent limited to the QQ package and started for
 * a result. init has to run first to read the QQ app id from the init data. share keeps the
 * caller's callback in shareResult; setActivityResult, fed from the host's activity results,
 * answers it once and clears it. The type argument only reaches the log, so QQ and QZone send the
 * same intent.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * QQ share (type 2 QQ, 3 QZone) through an Android share intent to the QQ app (no QQ SDK in this
 * build); the activity result that comes back through setActivityResult is the share's result.
 */
public class QQManager {

    private static final String TAG = "QQManager";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /**
     * Request code of the share intent; Constant's request codes use 50 to 53.
     */
    public static final int QQ_SHARE_REQUEST = 54;

    private String qqAppId;
    /**
     * The share waiting for its activity result; null when none is waiting.
     */
    private OnShareResult shareResult;

    private void showLog(String msg) {
        SmallLog.show(TAG, msg);
    }

    public void init() {
        InitEntity initEntity = BnSmallManager.getInstance().getInitEntity();
        // Without init data the id stays null and every share fails at the check in share.
        qqAppId = initEntity == null ? null : initEntity.getQqshare_appid();
        showLog("init QQ share " + qqAppId);
    }

    public void share(int type, BnShareInfoEntity entity, OnShareResult onShareResult) {
        Context context = BnSmallManager.getInstance().getContext();
        // startActivityForResult needs an Activity; any missing piece is answered at once with
        // code 0.
        if (TextUtils.isEmpty(qqAppId) || entity == null || !(context instanceof Activity)) {
            showLog("QQ share without app id, share data or activity");
            onShareResult.result(0, UIManager.getText(BnR.string.bn_tips_share_fail_data_error));
            return;
        }
        // Text and link are joined by a newline, e.g. text "T" and link "L" give "T\nL"; with
        // neither the text is empty.
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(entity.getText())) {
            text.append(entity.getText()).append('\n');
        }
        if (!TextUtils.isEmpty(entity.getLink())) {
            text.append(entity.getLink());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, entity.getTitle());
        intent.putExtra(Intent.EXTRA_TITLE, entity.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            // Stored before the start so a result can find it; if the start throws, it is cleared
            // and a failure answered instead.
            shareResult = onShareResult;
            ((Activity) context).startActivityForResult(intent, QQ_SHARE_REQUEST);
            showLog("share intent to QQ, type " + type);
        } catch (Exception e) {
            showLog("start QQ share error " + e.getMessage());
            shareResult = null;
            onShareResult.result(0, UIManager.getText(BnR.string.bn_tips_share_fail_page_error));
        }
    }

    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no share waiting, are ignored.
        if (requestCode != QQ_SHARE_REQUEST || shareResult == null) {
            return;
        }
        showLog("QQ share result " + resultCode);
        OnShareResult result = shareResult;
        // Cleared before the call, so a repeated result for the same code is not answered twice.
        shareResult = null;
        // Any code other than RESULT_OK, including RESULT_CANCELED, is answered as a cancel with
        // code 0.
        if (resultCode == Activity.RESULT_OK) {
            result.result(1, UIManager.getText(BnR.string.bn_tips_share_success));
        } else {
            result.result(0, UIManager.getText(BnR.string.bn_tips_share_cancel));
        }
    }
}
