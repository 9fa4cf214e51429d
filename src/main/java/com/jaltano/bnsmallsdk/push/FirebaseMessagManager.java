package com.jaltano.bnsmallsdk.push;

import android.app.Activity;

import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * Firebase push messages of the overseas build (SDK type 2). Firebase is not part of this build,
 * so init only logs it.
 */
public class FirebaseMessagManager {

    private static volatile FirebaseMessagManager firebaseMessagManager;

    public static FirebaseMessagManager getInstance() {
        if (firebaseMessagManager == null) {
            synchronized (FirebaseMessagManager.class) {
                if (firebaseMessagManager == null) {
                    firebaseMessagManager = new FirebaseMessagManager();
                }
            }
        }
        return firebaseMessagManager;
    }

    public void init(Activity activity) {
        SmallLog.show("FirebaseMessagManager", "init, Firebase push is not part of this build");
    }
}
