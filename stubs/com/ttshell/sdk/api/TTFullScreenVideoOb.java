/*
 * Stand-in for the CSJ (ttshell) ad SDK: no ad network; loads answer with a local ad object on the
 * main looper and a shown ad plays the listener sequence of a real ad. This file: a loaded
 * full-screen video. Shown, it plays on the main looper onObShow, onVideoComplete, onObClose, or,
 * when TTObConfig.playerSkips is set, onObShow, onSkippedVideo, onObClose.
 */
package com.ttshell.sdk.api;

import android.app.Activity;

import com.jaltano.standin.ad.AdStandIn;
import com.ttshell.sdk.api.config.TTObConfig;

public class TTFullScreenVideoOb {

    private volatile FullScreenVideoObInteractionListener listener;

    TTFullScreenVideoOb() {
    }

    public void setFullScreenVideoObInteractionListener(FullScreenVideoObInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoOb(Activity activity) {
        final boolean skips = TTObConfig.playerSkips;
        AdStandIn.play(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onObShow();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (skips) {
                    listener.onSkippedVideo();
                } else {
                    listener.onVideoComplete();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onObClose();
                }
            }
        });
    }

    public interface FullScreenVideoObInteractionListener {
        void onObShow();

        void onObVideoBarClick();

        void onObClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
