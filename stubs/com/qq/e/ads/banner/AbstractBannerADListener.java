/*
 * Stand-in for the GDT (com.qq.e) ad SDK: no ad network; loads answer with a local ad object on
 * the main looper and a shown ad plays the listener sequence of a real ad. This file: the
 * listener of a banner.
 */
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(AdError adError);

    public abstract void onADReceiv();

    public void onADExposure() {
    }

    public void onADClicked() {
    }

    public void onADClosed() {
    }
}
