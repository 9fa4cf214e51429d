/*
 * Stand-in for the com.google.android.gms.ads ad SDK, switched off in this build: no ad network;
 * it only gives the members the SDK calls (old API forms), and a load answers "no fill" on the
 * main looper.
 * This file: the banner view; loadAd answers onAdFailedToLoad(ERROR_CODE_NO_FILL).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Kept only: no ad is ever shown, so the size is not needed.
     */
    public void setAdSize(AdSize adSize) {
    }

    /**
     * Kept only: no ad network is asked.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
