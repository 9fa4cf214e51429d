/*
 * Stand-in for the CSJ (ttshell) ad SDK: no ad network; loads answer with a local ad object on the
 * main looper and a shown ad plays the listener sequence of a real ad. This file: the ad request
 * (code id and the wanted sizes).
 */
package com.ttshell.sdk.api.model;

public class TTObSlot {

    private String codeId;
    private int obCount = 1;
    private float expressWidth;
    private float expressHeight;

    private TTObSlot() {
    }

    public String getCodeId() {
        return codeId;
    }

    /**
     * Number of native express ads wanted by one load.
     */
    public int getObCount() {
        return obCount;
    }

    /**
     * Width in dp wanted for a native express view; 0 when not set.
     */
    public float getExpressViewAcceptedWidth() {
        return expressWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return expressHeight;
    }

    public static class Builder {
        private final TTObSlot slot = new TTObSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        /** Kept only: the local ads open no deep link. */
        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        /** Kept only: the local ads have no image. */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        /** Kept only: the local ads fit any orientation. */
        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setObCount(int obCount) {
            slot.obCount = obCount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public TTObSlot build() {
            return slot;
        }
    }
}
