/*
 * Fetches the share content for one share type from the server and reports it through
 * ShareCallBack. getShareInfo first needs a user id and an app id from BnSmallManager, then
 * gathers device and version fields, signs the map and sends a GET request. The server's status,
 * message and BnShareInfoEntity are passed back as received, while local and network failures are
 * mapped to fixed status values.
 */
package com.jaltano.bnsmallsdk.share;

import android.os.Build;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;

public class BnShareModel extends BaseModel {

    /**
     * status is -1 when the uid or appId is missing, 0 on a network error, and otherwise the
     * server's own value; entity is null in the two local failure cases.
     */
    public interface ShareCallBack {
        void result(int status, String msg, BnShareInfoEntity entity);
    }

    /**
     * On a missing uid or appId the callback runs at once on the caller's thread and no request is
     * sent; uid is checked first, so with both missing only the uid message is reported.
     */
    public void getShareInfo(final int type, final ShareCallBack shareCallBack) {
        SmallLog.show("BnShareModel", "request share data");
        final String uid = BnSmallManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            SmallLog.show("BnShareModel", "the uid is " + uid);
            shareCallBack.result(-1, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            SmallLog.show("BnShareModel", "the appId is " + appId);
            shareCallBack.result(-1, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("app_id", appId);
        map.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        map.put("os", DeviceInfoManager.getInstance().getOS());
        map.put("osv", Build.VERSION.RELEASE);
        map.put("sdkv", BnSmallManager.getInstance().getSdkVersion());
        map.put("gv", BnSmallManager.getInstance().getGameVersion());
        map.put("dn", DeviceInfoManager.getInstance().getDeviceName());
        map.put("type", type);
        map.put("time", TimeUtil.unixTimeString());

        // oaid is left out when the sdk type is 2, so the set of signed fields differs by sdk
        // type.
        if (BnSmallManager.getInstance().getSdkType() != 2) {
            map.put("oaid", BnMiitHelper.getInstance().getOaid());
        }

        // Signed last because getSign works on the map as filled so far; a field put after this
        // line would be sent without being covered by the signature.
        map.put("sign", getSign(map));

        String url = "https://share-api.example/light-game-api/share/info";
        getBnHttpBuilder().setRequestTime(2, true).setTime(10L).build()
                .doGet(url, map, new BnHttpCallBack<BnShareInfoEntity>() {
            @Override
            public void onSuccess(BnShareInfoEntity entity, int status, String msg) {
                // The server's status and message are passed on untouched, so the caller must
                // compare status against its own success code.
                if (shareCallBack != null) {
                    shareCallBack.result(status, msg, entity);
                }
            }

            @Override
            public void onError(BnShareInfoEntity entity, int errorCode, String msg) {
                // Errors report status 0 whatever the errorCode, with the message built from the
                // error code and text by getHttpErrorMsg.
                super.onError(entity, errorCode, msg);
                if (shareCallBack != null) {
                    shareCallBack.result(0, BaseModel.getHttpErrorMsg(errorCode, msg), entity);
                }
            }

        });
    }
}
