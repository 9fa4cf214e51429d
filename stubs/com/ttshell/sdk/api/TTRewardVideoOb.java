/*
 * Stand-in for the CSJ (ttshell) ad SDK: no ad network; loads answer with a local ad object on the
 * main looper and a shown ad plays the listener sequence of a real ad. This file: a loaded reward
 * video. Shown, it plays on the main looper: onObShow, onVideoComplete, onRewardVerify(true, 1,
 * "金币"), onObClose (the simulated player watches to the end).
 */
package com.ttshell.sdk.api;

import android.app.Activity;

import com.jaltano.standin.ad.AdStandIn;

public class TTRewardVideoOb {

    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_NAME = "金币";

    private volatile RewardObInteractionListener listener;

    TTRewardVideoOb() {
    }

    public void setRewardObInteractionListener(RewardObInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Kept only: the local ad offers no app download.
     */
    public void setDownloadListener(TTObAppDownloadListener downloadListener) {
    }

    public void showRewardVideoOb(Activity activity) {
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
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardVerify(true, REWARD_AMOUNT, REWARD_NAME);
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

    public interface RewardObInteractionListener {
        void onObShow();

        void onObVideoBarClick();

        void onObClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
