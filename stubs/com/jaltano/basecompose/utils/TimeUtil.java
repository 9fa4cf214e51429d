/*
 * Working replacement of the maker's utility library (com.jaltano.basecompose.utils): the clock
 * in unix seconds. The optional system property "bnsdk.time.offset" (seconds) is added, so tests
 * can move the SDK's clock.
 */
package com.jaltano.basecompose.utils;

public class TimeUtil {

    /** Current unix time in seconds, plus bnsdk.time.offset when set. */
    public static long unixTime() {
        return System.currentTimeMillis() / 1000L + Long.getLong("bnsdk.time.offset", 0L);
    }

    public static String unixTimeString() {
        return String.valueOf(unixTime());
    }
}
