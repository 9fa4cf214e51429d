/*
 * Contract that the game calls into: init, the permission request and exit each report to an
 * ICallBack. The nested Lifecycle lists the Activity callbacks a facade receives from the game,
 * including activity and permission results.
 */
package com.jaltano.bnsmallsdk.base;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.bnsmallsdk.small.ICallBack;

import java.util.HashMap;
import java.util.List;

/**
 * The calls every SDK facade offers the game: init, the runtime permission request and exit.
 */
public interface BaseSdk {

    void init(Activity activity, HashMap<String, Object> params, ICallBack iCallBack);

    void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack iCallBack);

    void exit(Activity activity, ICallBack iCallBack);

    /**
     * The game's Activity lifecycle, forwarded to the SDK.
     */
    interface Lifecycle {

        void onCreate(Activity activity);

        void onStart(Activity activity);

        void onRestart(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);

        void onDestroy(Activity activity);

        void onNewIntent(Activity activity, Intent intent);

        void onWindowFocusChanged(Activity activity, boolean hasFocus);

        /**
         * Carries the request code, result code and returned Intent as the Activity received them.
         */
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    }
}
