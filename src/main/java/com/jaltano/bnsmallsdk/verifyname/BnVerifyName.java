/*
 * Holds the real_name settings given to init in one lazily built shared instance, and hands them
 * to a new BnVerifyNameImpl on each startVerifyName.
 */
package com.jaltano.bnsmallsdk.verifyname;

import android.app.Activity;

import com.jaltano.bnsmallsdk.small.entity.InitEntity;

/**
 * The real-name check that the init entity's real_name settings ask for.
 */
public class BnVerifyName {

    private static volatile BnVerifyName bnVerifyName;
    private InitEntity.RealName realName;

    public static BnVerifyName getInstance() {
        // Double-checked locking; the volatile field makes the built instance visible to other
        // threads.
        if (bnVerifyName == null) {
            synchronized (BnVerifyName.class) {
                if (bnVerifyName == null) {
                    bnVerifyName = new BnVerifyName();
                }
            }
        }
        return bnVerifyName;
    }

    public void init(InitEntity.RealName realName) {
        this.realName = realName;
    }

    public void startVerifyName(Activity activity, BnVerifyNameImpl.OnVerifyNameListener listener) {
        // With no init yet, realName is null and the run reports success without a dialog.
        new BnVerifyNameImpl(realName).start(activity, listener);
    }
}
