/*
 * Ties a game Activity's lifecycle to the BnQdSDK singleton: each overridden callback first runs
 * the framework's own handling through super, then passes the same event, with this Activity, to
 * the matching SDK method. The SDK thus sees create, start, resume, pause, stop and destroy in the
 * order Android delivers them, plus activity and permission results.
 */
package com.jaltano.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;

/**
 * A game's Activity: it hands its lifecycle to the SDK, as every game that uses BnQdSDK does.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BnQdSDK.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BnQdSDK.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BnQdSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BnQdSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BnQdSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BnQdSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code, result code and data go to the SDK unchanged, and the SDK receives every
        // result delivered to this Activity, not only the ones it asked for.
        super.onActivityResult(requestCode, resultCode, data);
        BnQdSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BnQdSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
