/*
 * Stand-in for the CSJ (ttshell) ad SDK: no ad network; loads answer with a local ad object on the
 * main looper and a shown ad plays the listener sequence of a real ad. This file: the SDK config,
 * plus the one knob for the simulated video player.
 */
package com.ttshell.sdk.api.config;

public class TTObConfig {

    /**
     * Simulated player of full-screen videos: false (default) watches each video to the end
     * (onObShow, onVideoComplete, onObClose); true skips it (onObShow, onSkippedVideo, onObClose).
     * Read when a full-screen video is shown, so a test can set it before showAd.
     */
    public static volatile boolean playerSkips = false;

    private TTObConfig() {
    }

    /**
     * Kept only: the local ads need no app id, name or debug switch, so the values are not kept.
     */
    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TTObConfig build() {
            return new TTObConfig();
        }
    }
}
