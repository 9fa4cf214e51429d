/*
 * Stand-in for the CSJ (ttshell) ad SDK: no ad network; loads answer with a local ad object on the
 * main looper and a shown ad plays the listener sequence of a real ad. This file: a loaded native
 * express ad. render() answers onRenderSuccess(view, width, height) on the main looper with a
 * plain "AD" view of the wanted size (dp); onObShow(view, type) follows once that view is on
 * screen.
 */
package com.ttshell.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.jaltano.standin.ad.AdStandIn;

public class TTNativeExpressOb {

    /** Size used when the slot asks for none. */
    private static final float DEFAULT_SIZE_DP = 350;

    private final Context context;
    private final float width;
    private final float height;
    private volatile ExpressObInteractionListener listener;
    private View view;
    private boolean destroyed;

    TTNativeExpressOb(Context context, float width, float height) {
        this.context = context;
        this.width = width > 0 ? width : DEFAULT_SIZE_DP;
        this.height = height > 0 ? height : DEFAULT_SIZE_DP;
    }

    public void setExpressInteractionListener(ExpressObInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Kept only: the local ad shows no dislike dialog.
     */
    public void setDislikeCallback(Activity activity, TTObDislike.DislikeInteractionCallback callback) {
    }

    public void render() {
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (view == null) {
                    view = AdStandIn.adView(context, Color.rgb(0x33, 0x66, 0x99), width, height);
                }
                final View rendered = view;
                listener.onRenderSuccess(rendered, width, height);
                AdStandIn.whenShown(rendered, new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && listener != null) {
                            listener.onObShow(rendered, TTObNative.SHOWN_TYPE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Ends the ad: no more events reach the listener.
     */
    public void destroy() {
        destroyed = true;
        listener = null;
        view = null;
    }

    public interface ExpressObInteractionListener {
        void onObShow(View view, int type);

        void onObClicked(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);
    }
}
