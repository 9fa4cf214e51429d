/*
 * Stand-in for the GDT (com.qq.e) ad SDK: no ad network; loads answer with a local ad object on
 * the main looper and a shown ad plays the listener sequence of a real ad. This file: the
 * banner size.
 */
package com.qq.e.ads.banner;

public final class ADSize {

    /** Full width, 50 dp high. */
    public static final ADSize BANNER = new ADSize(50);

    final int heightDp;

    private ADSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
