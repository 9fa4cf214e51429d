package com.jaltano.bnsmallsdk.ad.entity;

/**
 * Marker for the object a network's loader keeps on a BnAdV2Entity (the loaded ad), read back
 * by the same network's show call.
 */
public interface BnAdObject {
}
