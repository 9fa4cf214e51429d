/*
 * Adapts a native express ad object from com.ttshell.sdk to the BnInfoflowAd base. load installs
 * an interaction listener: show and click events upload "view" and "click" on the entity and are
 * passed on to the base's onInfoflowListener. A successful render uploads "load", reports success
 * and hands the rendered view to the base's load(View). A failed render only reports fail, with no
 * upload. remove destroys the held ad and clears the reference.
 */
package com.jaltano.bnsmallsdk.ad.csjad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.test.BnInfoflowAd;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.ttshell.sdk.api.TTNativeExpressOb;
import com.ttshell.sdk.api.TTObDislike;

/**
 * 穿山甲信息流广告
 */
public class CsjInfoflowAd extends BnInfoflowAd {

    private TTNativeExpressOb ad;

    public CsjInfoflowAd(Context context) {
        super(context);
    }


    private void showLog(String content) {
        SmallLog.show("CsjInfoflowAd", content);
    }

    public void load(TTNativeExpressOb ttNativeExpressAd, final BnAdV2Entity bnAdV2Entity, final OnLoadListener loadListener) {
        // The ad is kept in a field so remove can destroy it later.
        this.ad = ttNativeExpressAd;
        ad.setExpressInteractionListener(new TTNativeExpressOb.ExpressObInteractionListener() {
            @Override
            public void onObShow(View view, int type) {
                showLog("ad show");
                // The entity may be null; in that case events are still passed on but nothing is
                // uploaded.
                if (bnAdV2Entity != null) {
                    bnAdV2Entity.uploadAction("view", null);
                }
                if (onInfoflowListener != null) {
                    onInfoflowListener.show();
                }
            }

            @Override
            public void onObClicked(View view, int type) {
                showLog("ad click");
                if (bnAdV2Entity != null) {
                    bnAdV2Entity.uploadAction("click", null);
                }
                if (onInfoflowListener != null) {
                    onInfoflowListener.click();
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                showLog("ad render success " + width  + "  " + height);
                if (bnAdV2Entity != null) {
                    // "load" is uploaded on a successful render, not when the ad object arrives,
                    // so a failed render uploads nothing.
                    bnAdV2Entity.uploadAction("load", null);
                }
                if (loadListener != null) {
                    // The load listener gets this wrapper before the rendered view is handed to
                    // the base's load(View).
                    loadListener.success(CsjInfoflowAd.this);
                }
                load(view);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                showLog("ad render fail");
                if (loadListener != null) {
                    loadListener.fail(code, msg);
                }
            }
        });
        // The dislike callback is only registered when the context is an Activity; choosing any
        // dislike option removes the ad.
        if (context instanceof Activity) {
            ad.setDislikeCallback((Activity) context, new TTObDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    remove();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    public interface OnLoadListener {

        /**
         * 成功
         * @param ad
         */
        void success(CsjInfoflowAd ad);

        /**
         * 失败
         * @param code
         * @param msg
         */
        void fail(int code, String msg);

    }

    @Override
    public void remove() {
        // The base teardown runs first, then the ad object is destroyed. Clearing the field makes
        // a second remove skip destroy.
        super.remove();

        if (ad != null) {
            ad.destroy();
        }
        ad = null;
    }
}
