/*
 * Stand-in for the GDT (com.qq.e) ad SDK: no ad network; loads answer with a local ad object on
 * the main looper and a shown ad plays the listener sequence of a real ad. This file: the
 * banner, itself a View holding a plain "AD" view. loadAD() answers onADReceiv on the main looper
 * (onNoAD for an empty app id / pos id), then onADExposure once the banner sits in the screen's
 * hierarchy.
 */
package com.qq.e.ads.banner;

import static com.jaltano.standin.ad.AdStandIn.adView;
import static com.jaltano.standin.ad.AdStandIn.post;
import static com.jaltano.standin.ad.AdStandIn.whenShown;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {

    private static final int ERROR_NO_ID = 4001;

    private final String appId;
    private final String posId;
    private AbstractBannerADListener listener;
    private boolean exposed;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
        int height = (int) (size.heightDp * activity.getResources().getDisplayMetrics().density);
        addView(adView(activity, Color.rgb(0x33, 0x99, 0x66), 0, 0),
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Kept only: the local banner holds one ad, so there is nothing to refresh.
     */
    public void setRefresh(int refresh) {
    }

    /**
     * Kept only: the local banner draws no close button.
     */
    public void setShowClose(boolean showClose) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(ERROR_NO_ID, "app id or pos id is empty"));
                    return;
                }
                listener.onADReceiv();
                whenShown(BannerView.this, new Runnable() {
                    @Override
                    public void run() {
                        expose();
                    }
                });
            }
        });
    }

    private void expose() {
        if (!exposed && listener != null) {
            exposed = true;
            listener.onADExposure();
        }
    }
}
