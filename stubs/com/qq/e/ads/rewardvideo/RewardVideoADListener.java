/*
 * Stand-in for the GDT (com.qq.e) ad SDK: no ad network; loads answer with a local ad object on
 * the main looper and a shown ad plays the listener sequence of a real ad. This file: the
 * listener of a reward video.
 */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward();

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError adError);
}
