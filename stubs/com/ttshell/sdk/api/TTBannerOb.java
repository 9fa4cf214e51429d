/*
 * Stand-in for the CSJ (ttshell) ad SDK: no ad network; loads answer with a local ad object on the
 * main looper and a shown ad plays the listener sequence of a real ad. This file: a loaded banner.
 * getBannerView() is a plain "AD" view; onObShow(view, type) comes on the main looper once the
 * listener is set and that view sits in the screen's hierarchy.
 */
package com.ttshell.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.jaltano.standin.ad.AdStandIn;

public class TTBannerOb {

    private static final float BANNER_HEIGHT_DP = 50;

    private final View bannerView;
    private volatile ObInteractionListener listener;
    private boolean shown;

    TTBannerOb(Context context) {
        bannerView = AdStandIn.adView(context, Color.rgb(0xcc, 0x66, 0x33), 0, BANNER_HEIGHT_DP);
    }

    public View getBannerView() {
        return bannerView;
    }

    /**
     * Kept only: the local banner holds one ad, so there is nothing to rotate.
     */
    public void setSlideIntervalTime(int slideIntervalTime) {
    }

    public void setBannerInteractionListener(ObInteractionListener listener) {
        this.listener = listener;
        AdStandIn.whenShown(bannerView, new Runnable() {
            @Override
            public void run() {
                if (!shown && TTBannerOb.this.listener != null) {
                    shown = true;
                    TTBannerOb.this.listener.onObShow(bannerView, TTObNative.SHOWN_TYPE);
                }
            }
        });
    }

    /**
     * Kept only: the local banner shows no dislike dialog.
     */
    public void setShowDislikeIcon(TTObDislike.DislikeInteractionCallback callback) {
    }

    public interface ObInteractionListener {
        void onObClicked(View view, int type);

        void onObShow(View view, int type);
    }
}
