/*
 * Stand-in for the CSJ (ttshell) ad SDK: no ad network; loads answer with a local ad object on the
 * main looper and a shown ad plays the listener sequence of a real ad. This file: the loader made
 * by TTObManager.createObNative. Every load answers on the main looper with an ad object, or with
 * onError when the slot has no code id.
 */
package com.ttshell.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.standin.ad.AdStandIn;
import com.ttshell.sdk.api.model.TTObSlot;

import java.util.ArrayList;
import java.util.List;

public class TTObNative {

    /** Interaction type the local ads give with onObShow (index of the shown ad: the first). */
    static final int SHOWN_TYPE = 0;

    /** Error the loads give for a slot without a code id. */
    private static final int ERROR_CODE_ID_EMPTY = 40006;
    private static final String ERROR_CODE_ID_EMPTY_MSG = "code id is empty";

    private final Context context;

    public TTObNative(Context context) {
        this.context = context;
    }

    private static boolean noCodeId(TTObSlot slot) {
        return slot == null || TextUtils.isEmpty(slot.getCodeId());
    }

    public void loadRewardVideoOb(final TTObSlot slot, final RewardVideoObListener listener) {
        AdStandIn.play(new Runnable() {
            @Override
            public void run() {
                if (noCodeId(slot)) {
                    listener.onError(ERROR_CODE_ID_EMPTY, ERROR_CODE_ID_EMPTY_MSG);
                    return;
                }
                listener.onRewardVideoObLoad(new TTRewardVideoOb());
                AdStandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardVideoCached();
                    }
                });
            }
        });
    }

    public void loadFullScreenVideoOb(final TTObSlot slot, final FullScreenVideoObListener listener) {
        AdStandIn.play(new Runnable() {
            @Override
            public void run() {
                if (noCodeId(slot)) {
                    listener.onError(ERROR_CODE_ID_EMPTY, ERROR_CODE_ID_EMPTY_MSG);
                    return;
                }
                listener.onFullScreenVideoObLoad(new TTFullScreenVideoOb());
                AdStandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFullScreenVideoCached();
                    }
                });
            }
        });
    }

    public void loadNativeExpressOb(final TTObSlot slot, final NativeExpressObListener listener) {
        AdStandIn.play(new Runnable() {
            @Override
            public void run() {
                if (noCodeId(slot)) {
                    listener.onError(ERROR_CODE_ID_EMPTY, ERROR_CODE_ID_EMPTY_MSG);
                    return;
                }
                List<TTNativeExpressOb> ads = new ArrayList<>();
                int count = Math.max(1, slot.getObCount());
                for (int i = 0; i < count; i++) {
                    ads.add(new TTNativeExpressOb(context,
                            slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight()));
                }
                listener.onNativeExpressObLoad(ads);
            }
        });
    }

    public void loadBannerOb(final TTObSlot slot, final BannerObListener listener) {
        AdStandIn.play(new Runnable() {
            @Override
            public void run() {
                if (noCodeId(slot)) {
                    listener.onError(ERROR_CODE_ID_EMPTY, ERROR_CODE_ID_EMPTY_MSG);
                    return;
                }
                listener.onBannerObLoad(new TTBannerOb(context));
            }
        });
    }

    public void loadSplashOb(final TTObSlot slot, final SplashObListener listener) {
        AdStandIn.play(new Runnable() {
            @Override
            public void run() {
                if (noCodeId(slot)) {
                    listener.onError(ERROR_CODE_ID_EMPTY, ERROR_CODE_ID_EMPTY_MSG);
                    return;
                }
                listener.onSplashObLoad(new TTSplashOb(context));
            }
        });
    }

    public interface RewardVideoObListener {
        void onError(int code, String message);

        void onRewardVideoObLoad(TTRewardVideoOb ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoObListener {
        void onError(int code, String message);

        void onFullScreenVideoObLoad(TTFullScreenVideoOb ad);

        void onFullScreenVideoCached();
    }

    public interface NativeExpressObListener {
        void onError(int code, String message);

        void onNativeExpressObLoad(List<TTNativeExpressOb> ads);
    }

    public interface BannerObListener {
        void onError(int code, String message);

        void onBannerObLoad(TTBannerOb ad);
    }

    public interface SplashObListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashObLoad(TTSplashOb ad);
    }
}
