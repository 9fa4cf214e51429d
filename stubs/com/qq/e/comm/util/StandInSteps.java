/*
 * Stand-in for the GDT (com.qq.e) ad SDK: no ad network; loads answer with a local ad object on
 * the main looper and a shown ad plays the listener sequence of a real ad. This file: how the
 * stand-in's ads report their events, each in its own turn of the main looper.
 */
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

public final class StandInSteps {

    private StandInSteps() {
    }

    public static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }

    /**
     * Each step in its own turn of the main looper, one after another.
     */
    public static void play(final Runnable... steps) {
        playFrom(steps, 0);
    }

    private static void playFrom(final Runnable[] steps, final int index) {
        if (index >= steps.length) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                steps[index].run();
                playFrom(steps, index + 1);
            }
        });
    }
}
