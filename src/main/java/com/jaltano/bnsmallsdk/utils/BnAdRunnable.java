/*
 * Wraps one ad entity as a Runnable that hands the entity to a listener when run; getAdId()
 * returns an empty string when the entity or its ad data is missing.
 */
package com.jaltano.bnsmallsdk.utils;

import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;

public class BnAdRunnable implements Runnable {

    private BnAdV2Entity bnAdData;

    public void setData(BnAdV2Entity bnAdData) {
        this.bnAdData = bnAdData;
    }

    public String getAdId() {

        if (bnAdData == null || bnAdData.getAdData() == null) {
            return "";
        }

        return bnAdData.getAdData().getAdunion_adid();
    }

    public void setOnRunnableRunListener(OnRunnableRunListener onRunnableRunListener) {
        this.onRunnableRunListener = onRunnableRunListener;
    }

    @Override
    public void run() {
        // With no listener set, running does nothing. Without setData() the listener receives
        // null.
        if (onRunnableRunListener != null) {
            onRunnableRunListener.onRun(bnAdData);
        }
    }

    private OnRunnableRunListener onRunnableRunListener;

    public interface OnRunnableRunListener {
        void onRun(BnAdV2Entity bnSmallAdEntity);

    }
}
