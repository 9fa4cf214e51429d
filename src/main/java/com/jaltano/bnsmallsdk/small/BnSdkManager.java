/*
 * Shows the update notice of the init answer and drives the download of the new package. update
 * builds an AlertDialog whose update button gets its listener only after show, so the dialog's own
 * auto-dismiss is bypassed and a forced notice stays open. A once-only flag wraps the caller's
 * listener, since both buttons and repeated update clicks can reach it. download sets up a
 * BnDownloadHelper whose callbacks log and, for a forced update, post the button's label and
 * enabled state to the main thread.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.small.download.BnDownloadHelper;
import com.jaltano.bnsmallsdk.small.download.OnUpdateListener;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * The update notice of the init answer.
 */
public class BnSdkManager {

    /**
     * update_type of an update the player may skip; "2" is forced.
     */
    private static final String UPDATE_OPTIONAL = "1";

    private static void showLog(String msg) {
        SmallLog.show("BnSdkManager", msg);
    }

    /**
     * Shows the update notice with the server's message. "立即更新" starts the download of the link
     * (a new version of the host app). An optional update can be skipped with "继续游戏"; a forced one
     * keeps its notice open and shows the download's progress. The listener is called once, when the
     * player continues or as soon as the download has started.
     */
    public static void update(String updateType, String msg, final String link, final OnUpdateListener listener) {
        showLog("show update notice, type " + updateType + " link " + link);
        final Context context = BnSmallManager.getInstance().getContext();
        // Any value but "1", including null or "2", is treated as forced.
        final boolean optional = UPDATE_OPTIONAL.equals(updateType);
        // A one-element array gives the anonymous Runnable a flag it can change, as captured
        // locals must stay final.
        final boolean[] answered = {false};
        final Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (!answered[0]) {
                    answered[0] = true;
                    listener.result();
                }
            }
        };

        // Not cancelable, so back and outside taps do nothing and only the buttons act; the null
        // positive listener is replaced after show.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("立即更新", null);
        // Only an optional update gets the skip button, which the dialog dismisses by itself after
        // the click.
        if (optional) {
            builder.setNegativeButton(UIManager.getText(BnR.string.bn_continue_game), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLog("continue without update");
                    answer.run();
                }
            });
        }
        final AlertDialog dialog = builder.show();
        // getButton returns a button only after show, so this must follow builder.show().
        final Button updateButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLog("start update download");
                // An optional notice closes; a forced one disables the button so a second tap
                // cannot start another download while this one runs.
                if (optional) {
                    dialog.dismiss();
                } else {
                    updateButton.setEnabled(false);
                    updateButton.setText("下载中");
                }
                // The optional notice is gone, so it gets no progress button.
                download(context, link, optional ? null : updateButton);
                // The game continues as soon as the download starts, not when it ends; later
                // clicks after a retry are stopped by the answered flag.
                answer.run();
            }
        });
    }

    /**
     * Downloads the link into the SDK's update folder; progress goes to the button when one is given.
     */
    private static void download(Context context, String link, final Button progressButton) {
        // Button changes are posted to the main looper so they run on the UI thread whatever
        // thread the helper calls from.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        BnDownloadHelper.OnDownloadListener downloadListener = new BnDownloadHelper.OnDownloadListener() {
            @Override
            public void start(long size) {
                showLog("update download start " + size);
            }

            @Override
            public void loading(final int percent) {
                // E.g. percent 42 shows "下载中 42%"; the button stays disabled while loading.
                showProgress("下载中 " + percent + "%", false);
            }

            @Override
            public void stop() {
                showLog("update download stop");
            }

            @Override
            public void startInstall() {
                showLog("update start install");
            }

            @Override
            public void installError(String msg) {
                showLog("update install error " + msg);
                // An install error enables the button again so the player can restart the
                // download.
                showProgress("立即更新", true);
            }

            @Override
            public void startAgain() {
                showLog("update download start again");
            }

            @Override
            public void complete(String path) {
                showLog("update download complete " + path);
                showProgress("立即更新", true);
            }

            @Override
            public void fail(int code, String msg) {
                showLog("update download fail " + code + " " + msg);
                // A failed download enables the button with a retry label; a click calls download
                // again.
                showProgress("重新下载", true);
            }

            @Override
            public void loadfail(String msg) {
                showLog("update download loadfail " + msg);
                showProgress("重新下载", true);
            }

            @Override
            public void openApp() {
            }

            @Override
            public void close() {
                showLog("update download close");
                showProgress("立即更新", true);
            }

            private void showProgress(final String text, final boolean enabled) {
                // Optional updates pass no button, so nothing is shown.
                if (progressButton == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressButton.setText(text);
                        progressButton.setEnabled(enabled);
                    }
                });
            }
        };
        // The host app's label is the name shown in the download notice.
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // The package goes into a download folder under the SDK's update folder on external
        // storage.
        new BnDownloadHelper.Builder(context)
                .setDownloadType(0)
                .setNotice(true, null, appName)
                .setUrl(link)
                .setPath(FileUtils.getSDCardPath(Constant.FILENAME_JALTANO + "/" + Constant.FILENAME_UPDATE) + "/download")
                .setOnDownloadListener(downloadListener)
                .build()
                .download();
    }
}
