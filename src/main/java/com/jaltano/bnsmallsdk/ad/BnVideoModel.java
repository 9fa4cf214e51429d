package com.jaltano.bnsmallsdk.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.small.download.OnDownloadPicCallback;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network pieces of the SDK's own ads: fetching a picture (an icon or a cover).
 */
public class BnVideoModel {

    private static void showLog(String msg) {
        SmallLog.show("BnVideoModel", msg);
    }

    /**
     * Fetches the picture on a background thread and answers on the main looper: code 1 with the
     * bitmap, or 0 with null when the url is empty (a float ad's icon or a share image may be),
     * the request fails or the data is no picture.
     */
    public static void downloadPic(final String url, final OnDownloadPicCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(url)) {
            showLog("download pic error, url is empty");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.result(0, null);
                }
            });
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int status = conn.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } else {
                        showLog("download pic error, HTTP " + status + " " + url);
                    }
                } catch (Exception e) {
                    showLog("download pic error " + e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.result(result != null ? 1 : 0, result);
                    }
                });
            }
        }, "bn-download-pic");
        thread.setDaemon(true);
        thread.start();
    }
}
