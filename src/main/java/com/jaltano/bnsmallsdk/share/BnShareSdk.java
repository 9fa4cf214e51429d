/*
 * Turns a share request into a platform share. share maps the caller's type to a platform code,
 * checks that the matching app is installed, asks BnShareModel for the share content, and on
 * success hands it to shareFromDetails, which calls the WeChat or QQ manager. Those managers exist
 * only after init ran with sdk type 0, so init must come first. Outcomes reach OnShareLitsener
 * with the platform code as a string or null, a status and the caller's extra, and the remaining
 * methods forward activity results and WeChat callbacks into whichever managers exist.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.share.facebook.FbShareManager;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.List;

public class BnShareSdk {

    private static BnShareSdk bnShareSdk;
    public static BnShareSdk getInstance() {
        if (bnShareSdk == null) {
            synchronized (BnShareSdk.class) {
                if (bnShareSdk == null) {
                    bnShareSdk = new BnShareSdk();
                }
            }
        }
        return bnShareSdk;

    }

    /**
     * These are only created by init when the sdk type is 0. For any other type they stay null,
     * getWxAPI returns null, and a WeChat or QQ share answers that there is no such share type.
     */
    private WxManager wxManager;
    private QQManager qqManager;

    /**
     * Sdk type 0 creates both managers; type 2 only sets up the Facebook share with the context
     * cast to Activity, so for type 2 getContext must return an Activity; any other type sets up
     * nothing. Calling it again under type 0 replaces both managers.
     */
    public void init() {
        if (BnSmallManager.getInstance().getSdkType() == 0) {
            wxManager = new WxManager();
            wxManager.init();
            qqManager = new QQManager();
            qqManager.init();
        }
        if (BnSmallManager.getInstance().getSdkType() == 2) {
            FbShareManager.getInstance().init((Activity) BnSmallManager.getInstance().getContext());
        }
    }

    public IWXAPI getWxAPI() {
        if (wxManager != null) {
            return wxManager.getWxAPI();
        }
        return null;
    }

    /**
     * Example: type 1 maps to code 2, needs the WeChat package, requests share info for 2 and on
     * success calls shareFromDetails("2", 1, ...); type 4 stops at once with a null code and
     * status 0. The server reply is handled in the callback, which takes the lock again through
     * shareFromDetails.
     */
    public synchronized void share(final int type, final String extra, final OnShareLitsener onShareLitsener) {
        // share types 0/1 go through WeChat (2), types 2/3 through QQ (3)
        final int paramsType;
        if (type == 0 || type == 1) {
            paramsType = 2;
        } else if (type == 2 || type == 3) {
            paramsType = 3;
        } else {
            onShareLitsener.result(null, 0, extra, UIManager.getText(BnR.string.bn_tips_share_fail_no_type));
            return;
        }

        // The install check runs before any request, so no server call is made when the app is
        // missing; these failures report the code with status 0.
        if (paramsType == 2) {
            if (!hasWx(BnSmallManager.getInstance().getContext())) {
                onShareLitsener.result(paramsType + "", 0, extra, UIManager.getText(BnR.string.bn_tips_share_fail_no_wx));
                return;
            }
        } else if (paramsType == 3) {
            if (!hasQQ(BnSmallManager.getInstance().getContext())) {
                onShareLitsener.result(paramsType + "", 0, extra, UIManager.getText(BnR.string.bn_tips_share_fail_no_qq));
                return;
            }
        }
        new BnShareModel().getShareInfo(paramsType, new BnShareModel.ShareCallBack() {
            @Override
            public void result(int status, String msg, BnShareInfoEntity entity) {
                // Only the success code goes on to share; from here the original type, not the
                // platform code, chooses the manager.
                if (status == Constant.CODE_SUCCESS) {
                    shareFromDetails(paramsType + "", type, entity, extra, onShareLitsener);
                } else {
                    if (onShareLitsener != null) {
                        // The failure text is the fixed share-failed message with the server or
                        // network message appended, and the platform code is reported as null.
                        onShareLitsener.result(null, status, extra, UIManager.getText(BnR.string.bn_tips_share_fail) + msg);

                    }
                }
            }
        });
    }
    private synchronized void shareFromDetails(final String paramsType, int type, BnShareInfoEntity entity, String extra, final OnShareLitsener onShareLitsener) {
        SmallLog.show("BnShareSdk", "will share from type " + type);

        // Wraps the listener so each manager result is reported with the platform code and the
        // extra from this call; results are dropped when no listener was given.
        OnShareResult shareResult = new OnShareResult() {
            @Override
            public void result(int code, String msg) {
                if (onShareLitsener != null){
                    SmallLog.show("BnShareSdk", "the share result " + code + msg + "  " + paramsType);
                    onShareLitsener.result(paramsType, code, extra, msg);
                }
            }
        };
        // Types 0 and 1 both go to the WeChat manager and types 2 and 3 to QQ, each with its type
        // passed through; without that manager the share has no such type.
        if (type == 0 && wxManager != null) {
            wxManager.share(type, entity, shareResult);
        } else if (type == 1 && wxManager != null) {
            wxManager.share(type, entity, shareResult);
        } else if (type == 2 && qqManager != null) {
            qqManager.share(type, entity, shareResult);
        } else if (type == 3 && qqManager != null) {
            qqManager.share(type, entity, shareResult);
        } else {
            if (onShareLitsener != null) {
                onShareLitsener.result(null,0, extra, UIManager.getText(BnR.string.bn_tips_no_share_type));
            }
        }
    }

    /**
     * The QQ manager gets every activity result whenever it exists; the Facebook manager gets them
     * only when the sdk type is 2.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SmallLog.show("BnShareSdk", "onActivityResult");
        if (qqManager != null) {
            qqManager.setActivityResult(requestCode, resultCode, data);
        }
        if (BnSmallManager.getInstance().getSdkType() == 2) {
            FbShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }

    }

    /**
     * WxShareHelper is called before the manager check, so it runs even when no WeChat manager was
     * created.
     */
    public void toWxsendMessage() {
        SmallLog.show("BnShareSdk", "toWxsendMessage");
        WxShareHelper.getInstance().sendMessage();
        if (wxManager != null) {
            wxManager.toWxsendMessage();
        }
    }

    public void backWxsendMessage() {
        SmallLog.show("BnShareSdk", "backWxsendMessage");
        if (wxManager != null) {
            wxManager.backWxsendMessage();
        }
    }

    /**
     * Passes the WeChat error code and text to the manager; ignored when init created no manager.
     */
    public void wxShareResult(int errCode, String errStr) {
        SmallLog.show("BnShareSdk", "wxShareResult");
        if (wxManager != null) {
            wxManager.wxShareResult(errCode, errStr);
        }
    }

    /**
     * Scans the installed packages for the WeChat package name and returns false when the list is
     * null or holds no match.
     */
    private boolean hasWx(Context context) {
        List<PackageInfo> pinfoList = context.getPackageManager().getInstalledPackages(0);
        // WeChat
        if (pinfoList != null) {
            for (int i = 0; i < pinfoList.size(); i++) {
                String packageName = pinfoList.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan for the QQ package, but static and wrapped so that any exception from the package
     * manager is printed and treated as not installed.
     */
    public static boolean hasQQ(Context context) {
        try {
            List<PackageInfo> pinfoList = context.getPackageManager().getInstalledPackages(0);
            // QQ
            if (pinfoList != null) {
                for (int i = 0; i < pinfoList.size(); i++) {
                    String packageName = pinfoList.get(i).packageName;
                    if ("com.tencent.mobileqq".equals(packageName)) {
                        return true;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

}
