/*
 * Stand-in for the GDT (com.qq.e) ad SDK: no ad network; loads answer with a local ad object on
 * the main looper and a shown ad plays the listener sequence of a real ad. This file: a
 * reward video. loadAD() answers onADLoad, onVideoCached (or onError for an empty app id / pos id);
 * showAD() plays onADShow, onADExpose, onVideoComplete, onReward, onADClose (the simulated player
 * watches to the end); all on the main looper. A loaded video is valid for 30 minutes.
 */
package com.qq.e.ads.rewardvideo;

import static com.jaltano.standin.ad.AdStandIn.play;
import static com.jaltano.standin.ad.AdStandIn.post;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {

    private static final long VALID_MILLIS = 30 * 60 * 1000L;
    private static final int ERROR_NO_ID = 4001;
    private static final int ERROR_NOT_READY = 4014;
    private static final int ERROR_SHOWN = 4015;

    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private volatile boolean loaded;
    private volatile boolean shown;
    private volatile long expireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(ERROR_NO_ID, "app id or pos id is empty"));
                    return;
                }
                loaded = true;
                shown = false;
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
                listener.onADLoad();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoCached();
                    }
                });
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    /**
     * elapsedRealtime after which the loaded video may no longer be shown; 0 before a load.
     */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        if (!loaded || shown) {
            final AdError error = !loaded ? new AdError(ERROR_NOT_READY, "the video is not loaded")
                    : new AdError(ERROR_SHOWN, "the video has been shown");
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
            return;
        }
        shown = true;
        play(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onADExpose();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onReward();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onADClose();
            }
        });
    }
}
