package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;

/**
 * Result of preloading an info-flow ad. Status 5 loaded, 0 failed.
 */
public interface OnInfoflowResult {
    void result(int status, String msg, BnAdV2Entity entity);
}
