/*
 * Stand-in for the CSJ (ttshell) ad SDK: no ad network; loads answer with a local ad object on the
 * main looper and a shown ad plays the listener sequence of a real ad. This file: the ad request
 * (code id and the wanted sizes).
 */
package com.ttshell.sdk.api.model;

public class TTObSlot {

    private String codeId;
    private boolean supportDeepLink;
    private int imageWidth;
    private int imageHeight;
    private int orientation;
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

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            slot.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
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
