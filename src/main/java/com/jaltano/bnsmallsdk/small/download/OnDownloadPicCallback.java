package com.jaltano.bnsmallsdk.small.download;

import android.graphics.Bitmap;

/**
 * Result of fetching a picture: code 1 with the bitmap, 0 with null.
 */
public interface OnDownloadPicCallback {
    void result(int code, Bitmap bitmap);
}
