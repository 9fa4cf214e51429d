/*
 * Plain holder: the setter stores one GdtAdMoveHelper reference and the getter returns it; the
 * reference stays null until set, and nothing is checked.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import com.jaltano.bnsmallsdk.ad.gdtad.GdtAdManager;

/**
 * Holder for a loaded GDT reward video (its helper).
 */
public class BnGdtAdObject implements BnAdObject {
    private GdtAdManager.GdtAdMoveHelper gdtAdMoveHelper;

    public GdtAdManager.GdtAdMoveHelper getGdtAdMoveHelper() {
        return gdtAdMoveHelper;
    }

    public void setGdtAdMoveHelper(GdtAdManager.GdtAdMoveHelper gdtAdMoveHelper) {
        this.gdtAdMoveHelper = gdtAdMoveHelper;
    }
}
