/*
 * First checks whether the app of packName can be launched. Otherwise it streams the url on a
 * daemon thread into a temporary file in the target folder, and renames that file to its final
 * name only once the whole body has been read. BnDownloadManager holds each url while its thread
 * runs, so a second download() of the same url fails at once instead of writing the same file. The
 * worker thread never calls the listener or the notification manager itself: each such step is
 * posted to one main-looper handler. The optional notification uses the url's hash as its id, so
 * progress, finish and cancel all act on one entry.
 */
package com.jaltano.bnsmallsdk.small.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (an APK) over HTTP into a folder on a background thread and then installs it.
 * When the app of the given package is already installed it opens that app instead. Every
 * listener call is made on the main looper, in this order for a download: start(size),
 * loading(percent)..., complete(path), then for an APK startInstall() and, when the installer
 * cannot be started, installError(path). A failure gives fail(code, msg) before the transfer
 * (no connection, HTTP error) or loadfail(msg) during it.
 */
public class BnDownloadHelper {

    private static final String TAG = "BnDownloadHelper";
    /**
     * Channel for the progress notification from API 26 on, created the first time a notification
     * is shown.
     */
    private static final String CHANNEL_ID = "bn_download";
    /**
     * MIME type on the installer intent, so the system opens the saved file as an APK package.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Used for the launch lookup, for starting the app or the installer, and for notifications.
     * Since it need not be an Activity, each started intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context;
    /**
     * 0: an APK, installed when downloaded; any other value: a plain file, only downloaded.
     */
    private final int downloadType;
    private final boolean isNotice;
    private final Bitmap noticeIcon;
    private final String noticeTitle;
    /**
     * When set and launchable, download() opens that app instead of downloading. It also names the
     * saved file when the url has no last path segment.
     */
    private final String packName;
    private final String url;
    private final String path;
    private final OnDownloadListener listener;
    /**
     * Bound to the main looper, so every listener call and notification update runs there,
     * whatever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only the Builder creates helpers. Its values are copied here once, so later setter calls on
     * the same builder do not change a built helper.
     */
    private BnDownloadHelper(Builder builder) {
        context = builder.context;
        downloadType = builder.downloadType;
        isNotice = builder.isNotice;
        noticeIcon = builder.noticeIcon;
        noticeTitle = builder.noticeTitle;
        packName = builder.packName;
        url = builder.url;
        path = builder.path;
        listener = builder.listener;
    }

    private static void showLog(String msg) {
        SmallLog.show(TAG, msg);
    }

    public static class Builder {
        private final Context context;
        /**
         * Left unset it is 0, so a helper built without setDownloadType treats the file as an APK
         * and installs it.
         */
        private int downloadType;
        /**
         * False by default: no notification appears unless setNotice is called with true.
         */
        private boolean isNotice;
        private Bitmap noticeIcon;
        private String noticeTitle;
        private String packName;
        private String url;
        private String path;
        private OnDownloadListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 0: an APK, installed when downloaded; other: a plain file.
         */
        public Builder setDownloadType(int downloadType) {
            this.downloadType = downloadType;
            return this;
        }

        /**
         * Whether a notification shows the progress, with the icon (may be null) and title.
         */
        public Builder setNotice(boolean isNotice, Bitmap icon, String title) {
            this.isNotice = isNotice;
            this.noticeIcon = icon;
            this.noticeTitle = title;
            return this;
        }

        /**
         * Package of the app in the APK: when it is installed, download() opens it instead.
         */
        public Builder setPackName(String packName) {
            this.packName = packName;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Folder the file is saved in (made when missing).
         */
        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setOnDownloadListener(OnDownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public BnDownloadHelper build() {
            return new BnDownloadHelper(this);
        }
    }

    public interface OnDownloadListener {
        /** The transfer starts; size in bytes, -1 when the server does not tell. */
        void start(long size);

        /** Percent done (0-100). */
        void loading(int percent);

        /** The download was paused (this helper runs each download to its end). */
        void stop();

        /** The installer is being started for the downloaded APK. */
        void startInstall();

        /** The installer could not be started; the APK stays at filePath. */
        void installError(String filePath);

        /** A paused download goes on (this helper runs each download to its end). */
        void startAgain();

        /** The file is saved at path. */
        void complete(String path);

        /** The download could not start (bad address, no connection, HTTP error code). */
        void fail(int code, String msg);

        /** The transfer broke off. */
        void loadfail(String msg);

        /** The app was already installed and has been opened. */
        void openApp();

        /** The helper is done without a download (after openApp). */
        void close();
    }

    /**
     * Opens the installed app of the package, else downloads the url into the folder.
     */
    public void download() {
        showLog("download " + url + " to " + path);
        // An installed app is detected by the package manager returning a launch intent. A package
        // with no launcher activity gives null and is downloaded instead.
        if (!TextUtils.isEmpty(packName)) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packName);
            if (launch != null) {
                showLog("the app is installed, open it " + packName);
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(launch);
                    // openApp and close are posted rather than called directly, so they reach the
                    // listener on the main looper after download() has returned.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.openApp();
                                listener.close();
                            }
                        }
                    });
                    return;
                } catch (Exception e) {
                    showLog("open app error " + e.getMessage() + ", download it");
                }
            }
        }
        // Checked after the launch attempt, so a helper given only a package can open an installed
        // app without any url.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            postFail(0, "下载失败，下载地址为空");
            return;
        }
        // start returns false when the same url is already held. The second caller gets fail(0,
        // …), and the running download goes on untouched.
        if (!BnDownloadManager.getInstance().start(url)) {
            postFail(0, "正在下载中，请稍后");
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    transfer();
                } finally {
                    BnDownloadManager.getInstance().finish(url);
                }
            }
        }, "bn-download");
        thread.setDaemon(true);
        thread.start();
    }

    private void transfer() {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            postFail(0, "下载失败，无法创建文件夹 " + path);
            return;
        }
        HttpURLConnection conn;
        InputStream in;
        final long size;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits up to 15 s to connect and 30 s for each read. A timeout is an IOException,
            // reported as fail(-1) before the body or as loadfail while copying.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int status = conn.getResponseCode();
            // Only 200 counts. Any other status, for example 404, reaches the listener as
            // fail(404, …) with the status as the code, and nothing is written.
            if (status != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                postFail(status, "下载失败（HTTP " + status + "）");
                return;
            }
            // Read before the body. A value of -1 means unknown and turns off percent reporting
            // during the copy.
            size = contentLength(conn);
            in = conn.getInputStream();
        } catch (IOException e) {
            showLog("download connect error " + e.getMessage());
            postFail(-1, "下载失败，网络连接错误");
            return;
        }

        // Posted only after the connection succeeded, so one download never gives both fail() and
        // start(). With size 0 or -1 the notification shows an indeterminate bar.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.start(size);
                }
                notice(size > 0 ? 0 : -1, false);
            }
        });

        File temp = null;
        final File target = new File(dir, fileName());
        try {
            // The body goes into a uniquely named .part file in the same folder. An existing file
            // with the final name stays intact until the copy ends, and renameTo stays within one
            // file system.
            temp = File.createTempFile("bn_download", ".part", dir);
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (size > 0) {
                        // Example: with size 2,000,000 and 24,576 bytes read, 2,457,600 /
                        // 2,000,000 gives 1 percent. The long multiply cannot overflow, and
                        // Math.min caps the value at 100 when the server sends more than it
                        // announced.
                        int percent = (int) Math.min(100, done * 100 / size);
                        // Only a changed percent is posted, so the main looper gets at most 101
                        // loading calls however small the reads are.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postLoading(percent);
                        }
                    }
                }
                // Ensures the listener sees 100 once, also when the size was unknown and the loop
                // posted no percent at all.
                if (lastPercent != 100) {
                    postLoading(100);
                }
            } finally {
                // This finally closes the file and the response and disconnects, both on the
                // normal path and on a failing one, before the file is moved.
                out.close();
                in.close();
                conn.disconnect();
            }
            // An older file with the final name is deleted first, since renameTo may not overwrite
            // it. A failed delete goes to the catch like any transfer error.
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot save " + target);
            }
        } catch (IOException e) {
            showLog("download error " + e.getMessage());
            try {
                in.close();
            } catch (IOException ignored) {
            }
            conn.disconnect();
            // temp stays null when createTempFile itself failed. Otherwise the partial file is
            // removed so .part files do not pile up in the folder.
            if (temp != null) {
                temp.delete();
            }
            final String msg = "下载中断，" + e.getMessage();
            post(new Runnable() {
                @Override
                public void run() {
                    // The progress notification is removed before loadfail, since a broken
                    // download has nothing to install.
                    cancelNotice();
                    if (listener != null) {
                        listener.loadfail(msg);
                    }
                }
            });
            return;
        }

        showLog("download complete " + target.getAbsolutePath());
        // On the main looper, the finished notification replaces the progress one, the listener
        // gets the saved path, and only then, for type 0, the installer starts.
        post(new Runnable() {
            @Override
            public void run() {
                notice(100, true);
                if (listener != null) {
                    listener.complete(target.getAbsolutePath());
                }
                if (downloadType == 0) {
                    install(target);
                }
            }
        });
    }

    private void install(File apk) {
        showLog("install " + apk.getAbsolutePath());
        // startInstall is reported before startActivity, so a listener can see startInstall
        // followed by installError when the launch fails.
        if (listener != null) {
            listener.startInstall();
        }
        try {
            // Runs on the main looper, from the posted completion step. Any exception, such as no
            // activity for the intent, becomes installError with the path of the kept file.
            context.startActivity(installIntent(apk));
        } catch (Exception e) {
            showLog("start install error " + e.getMessage());
            if (listener != null) {
                listener.installError(apk.getAbsolutePath());
            }
        }
    }

    private Intent installIntent(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), APK_TYPE);
        // NEW_TASK allows the start from a non-Activity context, and the read grant lets the
        // installer open the data URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Progress notification: percent -1 unknown; done shows the end (tap installs an APK).
     */
    private void notice(int percent, boolean done) {
        // With notifications off, this method and cancelNotice return at once, and the listener is
        // the only progress report.
        if (!isNotice) {
            return;
        }
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            Notification.Builder builder;
            // From API 26 a notification needs a channel. It is created at low importance the
            // first time and reused afterwards.
            if (Build.VERSION.SDK_INT >= 26) {
                if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
                }
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            // OnlyAlertOnce keeps repeated progress updates from alerting again. Auto-cancel is
            // set only on the finished notice, so a tap dismisses it.
            builder.setContentTitle(TextUtils.isEmpty(noticeTitle) ? "下载" : noticeTitle)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(done);
            if (noticeIcon != null) {
                builder.setLargeIcon(noticeIcon);
            }
            if (done) {
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentText(downloadType == 0 ? "下载完成，点击安装" : "下载完成");
                if (downloadType == 0) {
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    // FLAG_IMMUTABLE exists from API 23, and newer Android releases require a
                    // mutability flag on every PendingIntent.
                    if (Build.VERSION.SDK_INT >= 23) {
                        flags |= PendingIntent.FLAG_IMMUTABLE;
                    }
                    // Rebuilds the saved file's location from path and fileName(). Both depend
                    // only on fields, so this points at the same file transfer saved.
                    builder.setContentIntent(PendingIntent.getActivity(context, noticeId(),
                            installIntent(new File(path, fileName())), flags));
                }
            } else {
                // Ongoing while running, so the user cannot swipe it away. A percent of -1 gives
                // an indeterminate bar at 0.
                builder.setSmallIcon(android.R.drawable.stat_sys_download)
                        .setOngoing(true)
                        .setContentText(percent >= 0 ? "正在下载 " + percent + "%" : "正在下载")
                        .setProgress(100, Math.max(percent, 0), percent < 0);
            }
            // The same id each time updates one notification instead of adding a new one for each
            // percent.
            manager.notify(noticeId(), builder.build());
        } catch (Exception e) {
            // Notification failures are logged and swallowed, so they never interrupt the download
            // or the listener calls.
            showLog("show download notice error " + e.getMessage());
        }
    }

    private void cancelNotice() {
        if (!isNotice) {
            return;
        }
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(noticeId());
            }
        } catch (Exception e) {
            showLog("cancel download notice error " + e.getMessage());
        }
    }

    private int noticeId() {
        return url.hashCode();
    }

    /**
     * Name of the saved file: the url's last path segment, else the package name; an APK always
     * ends with ".apk".
     */
    private String fileName() {
        String name = null;
        try {
            // getLastPathSegment leaves out the query, so a url ending in /files/game?v=2 gives
            // game.
            name = Uri.parse(url).getLastPathSegment();
        } catch (Exception e) {
            showLog("read file name error " + e.getMessage());
        }
        if (TextUtils.isEmpty(name)) {
            // Without a segment, the package name is used. Without that, the name is download_
            // plus the absolute url hash.
            name = TextUtils.isEmpty(packName) ? "download_" + Math.abs(url.hashCode()) : packName;
        }
        // Type 0 forces an .apk suffix, so game becomes game.apk. A name already ending in .APK in
        // any case is kept as it is.
        if (downloadType == 0 && !name.toLowerCase().endsWith(".apk")) {
            name = name + ".apk";
        }
        return name;
    }

    private static long contentLength(HttpURLConnection conn) {
        // The header is parsed as a long, so sizes beyond the int range still give a percent. A
        // missing or non-numeric header gives -1.
        String length = conn.getHeaderField("Content-Length");
        if (length != null) {
            try {
                return Long.parseLong(length.trim());
            } catch (NumberFormatException e) {
                showLog("bad content length " + length);
            }
        }
        return -1;
    }

    private void postLoading(final int percent) {
        // Each percent updates the listener and the notification in one posted step, so the two
        // stay in step.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.loading(percent);
                }
                notice(percent, false);
            }
        });
    }

    private void postFail(final int code, final String msg) {
        // Called only before start() is posted, when no progress notification exists yet, so there
        // is nothing to cancel.
        showLog("download fail " + code + " " + msg);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.fail(code, msg);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        // The handler runs posts from one thread in the order they were made, and this gives the
        // listener its documented order of calls.
        mainHandler.post(runnable);
    }
}
