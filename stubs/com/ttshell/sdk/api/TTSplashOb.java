/*
 * Stand-in for the CSJ (ttshell) ad SDK: no ad network; loads answer with a local ad object on the
 * main looper and a shown ad plays the listener sequence of a real ad. This file: a loaded splash.
 * getSplashView() is a full-size plain "AD" view; once the listener is set and that view sits in
 * the screen's hierarchy it plays onObShow(view, type), then onObTimeOver (the countdown ran out),
 * on the main looper.
 */
package com.ttshell.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.jaltano.standin.ad.AdStandIn;

public class TTSplashOb {

    private final View splashView;
    private volatile ObInteractionListener listener;
    private boolean shown;

    TTSplashOb(Context context) {
        splashView = AdStandIn.adView(context, Color.rgb(0x66, 0x33, 0x99), 0, 0);
        splashView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(ObInteractionListener listener) {
        this.listener = listener;
        AdStandIn.whenShown(splashView, new Runnable() {
            @Override
            public void run() {
                if (shown || TTSplashOb.this.listener == null) {
                    return;
                }
                shown = true;
                TTSplashOb.this.listener.onObShow(splashView, TTObNative.SHOWN_TYPE);
                AdStandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TTSplashOb.this.listener != null) {
                            TTSplashOb.this.listener.onObTimeOver();
                        }
                    }
                });
            }
        });
    }

    public interface ObInteractionListener {
        void onObClicked(View view, int type);

        void onObShow(View view, int type);

        void onObSkip();

        void onObTimeOver();
    }
}
