/*
 * Stand-in for the com.facebook.ads ad SDK, switched off in this build: no ad network; it only
 * gives the members the SDK calls, and a load answers "no fill" on the main looper.
 * This file: the SDK settings (kept only).
 */
package com.facebook.ads;

public class AdSettings {

    private AdSettings() {
    }

    public static void setDebugBuild(boolean debug) {
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }

    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE
    }
}
