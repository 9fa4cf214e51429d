/*
 * Stand-in for the CSJ (ttshell) ad SDK: no ad network; loads answer with a local ad object on the
 * main looper and a shown ad plays the listener sequence of a real ad. This file: the dislike
 * callback (the local ads show no dislike dialog, so it is only kept by the ad).
 */
package com.ttshell.sdk.api;

public interface TTObDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
