/*
 * Carries one network SDK's two video ad objects, a rewarded video and a full-screen video, behind
 * the BnAdObject interface so a BnAdV2Entity can hold either; each stays null until set.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import com.ttshell.sdk.api.TTFullScreenVideoOb;
import com.ttshell.sdk.api.TTRewardVideoOb;

public class BnCsjAdObject implements BnAdObject {
    private TTRewardVideoOb ttRewardVideoAd;
    private TTFullScreenVideoOb ttFullScreenVideoOb;

    public TTRewardVideoOb getTtRewardVideoAd() {
        return ttRewardVideoAd;
    }

    public void setTtRewardVideoAd(TTRewardVideoOb ttRewardVideoAd) {
        this.ttRewardVideoAd = ttRewardVideoAd;
    }

    public TTFullScreenVideoOb getTtFullScreenVideoOb() {
        return ttFullScreenVideoOb;
    }

    public void setTtFullScreenVideoOb(TTFullScreenVideoOb ttFullScreenVideoOb) {
        this.ttFullScreenVideoOb = ttFullScreenVideoOb;
    }
}
