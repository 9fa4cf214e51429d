/*
 * show always clears the previous dialog through dismiss before building a new one for the given
 * Activity, so the single progressDialog field is the only reference to release. Both methods
 * catch window errors and only log them.
 */
package com.jaltano.bnsmallsdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * 加载中弹窗（不可取消），同一时间只展示一个
 */
public class BnLoadingDialog {

    private static volatile BnLoadingDialog bnLoadingDialog;
    private ProgressDialog progressDialog;

    public static BnLoadingDialog getInstance() {
        if (bnLoadingDialog == null) {
            synchronized (BnLoadingDialog.class) {
                if (bnLoadingDialog == null) {
                    bnLoadingDialog = new BnLoadingDialog();
                }
            }
        }
        return bnLoadingDialog;
    }

    private void showLog(String msg) {
        SmallLog.show("BnLoadingDialog", msg);
    }

    public void show(Activity activity, String msg) {
        // Runs before the finishing check, so a call with a null or finishing Activity still
        // closes the old dialog.
        dismiss();
        if (activity == null || activity.isFinishing()) {
            showLog("show loading cancel, the activity is finishing");
            return;
        }
        try {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            showLog("show loading error " + e.getMessage());
            e.printStackTrace();
            // A dialog that failed to show is dropped, so dismiss won't touch it.
            progressDialog = null;
        }
    }

    public void dismiss() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                showLog("dismiss loading error " + e.getMessage());
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so the next show starts fresh.
            progressDialog = null;
        }
    }
}
