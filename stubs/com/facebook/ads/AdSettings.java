/*
 * Stand-in for the com.facebook.ads ad SDK, switched off in this build: no ad network; it only
 * gives the members the SDK calls, and a load answers "no fill" on the main looper.
 * This file: the SDK settings (kept only).
 */
package com.facebook.ads;

public class AdSettings {

    private static volatile boolean debugBuild;
    private static volatile IntegrationErrorMode integrationErrorMode;

    private AdSettings() {
    }

    public static void setDebugBuild(boolean debug) {
        debugBuild = debug;
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
        integrationErrorMode = mode;
    }

    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE
    }
}
