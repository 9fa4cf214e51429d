/*
 * Stand-in for the CSJ (ttshell) ad SDK: no ad network; loads answer with a local ad object on the
 * main looper and a shown ad plays the listener sequence of a real ad. This file: the shared
 * helpers of the stand-in (main-looper steps, the plain "AD" view, the shown check).
 */
package com.ttshell.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

final class ObStandIn {

    /** Interaction type given with onObShow/onObClicked (index of the shown ad: the first). */
    static final int TYPE = 0;

    private ObStandIn() {
    }

    static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }

    /**
     * Runs the steps on the main looper one after another, each in its own turn of the looper, as
     * a real ad reports its events over time.
     */
    static void play(final Runnable... steps) {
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

    /**
     * The ad's view: a coloured TextView saying "AD", at least minWidthDp x minHeightDp.
     */
    static View adView(Context context, int color, float minWidthDp, float minHeightDp) {
        TextView view = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        view.setMinWidth((int) (minWidthDp * density));
        view.setMinHeight((int) (minHeightDp * density));
        return view;
    }

    /**
     * Calls onShow on the main looper once the view is on screen: at once when it already sits in
     * a view hierarchy, else when it gets attached to a window.
     */
    static void whenShown(final View view, final Runnable onShow) {
        post(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() != null) {
                    onShow.run();
                    return;
                }
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        onShow.run();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }
        });
    }
}
