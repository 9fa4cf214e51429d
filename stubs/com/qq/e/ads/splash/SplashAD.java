/*
 * Stand-in for the GDT (com.qq.e) ad SDK: no ad network; loads answer with a local ad object on
 * the main looper and a shown ad plays the listener sequence of a real ad. This file: a
 * splash. Built with a container it loads and shows at once: on the main looper it adds a
 * full-size plain "AD" view to the container and plays onADPresent, onADExposure, onADTick,
 * onADDismissed (the countdown ran out); an empty app id / pos id answers onNoAD instead.
 */
package com.qq.e.ads.splash;

import static com.jaltano.standin.ad.AdStandIn.adView;
import static com.jaltano.standin.ad.AdStandIn.play;
import static com.jaltano.standin.ad.AdStandIn.post;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    private static final int ERROR_NO_ID = 4001;
    /** Time the splash shows; onADTick reports it. */
    private static final long SHOW_MILLIS = 5000;

    private final ViewGroup container;
    private final SplashADListener listener;
    private final View splashView;

    /**
     * fetchDelay: time allowed for the fetch; the local ad is there at once, so it is not waited.
     */
    public SplashAD(Activity activity, ViewGroup container, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this.container = container;
        this.listener = listener;
        splashView = adView(activity, Color.rgb(0x99, 0x33, 0x66), 0, 0);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    SplashAD.this.listener.onNoAD(new AdError(ERROR_NO_ID, "app id or pos id is empty"));
                }
            });
            return;
        }
        play(new Runnable() {
            @Override
            public void run() {
                SplashAD.this.container.addView(splashView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                SplashAD.this.listener.onADPresent();
            }
        }, new Runnable() {
            @Override
            public void run() {
                SplashAD.this.listener.onADExposure();
            }
        }, new Runnable() {
            @Override
            public void run() {
                SplashAD.this.listener.onADTick(SHOW_MILLIS);
            }
        }, new Runnable() {
            @Override
            public void run() {
                SplashAD.this.listener.onADDismissed();
            }
        });
    }
}
