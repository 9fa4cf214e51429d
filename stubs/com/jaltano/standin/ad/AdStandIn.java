/*
 * Stand-in helper shared by the CSJ (ttshell) and GDT (com.qq.e) ad stand-ins: how their local ads
 * report events on the main looper, the plain "AD" view they show, and the check that such a view
 * is on screen.
 */
package com.jaltano.standin.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdStandIn {

    private AdStandIn() {
    }

    public static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }

    /**
     * Runs the steps on the main looper one after another, each in its own turn of the looper, as
     * a real ad reports its events over time.
     */
    public static void play(Runnable... steps) {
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
    public static View adView(Context context, int color, float minWidthDp, float minHeightDp) {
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
     * Calls onShow on the main looper once the view is on screen: in the next turn when it already
     * sits in a view hierarchy, else when it gets attached to a window.
     */
    public static void whenShown(final View view, final Runnable onShow) {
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
