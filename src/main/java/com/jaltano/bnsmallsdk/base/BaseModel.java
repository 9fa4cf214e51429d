package com.jaltano.bnsmallsdk.base;

import android.os.Build;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpBuilder;
import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the models that talk to the platform server: the HTTP builder, the request sign and the
 * error text of a failed request.
 */
public class BaseModel {

    protected BnHttpBuilder getBnHttpBuilder() {
        return new BnHttpBuilder();
    }

    /**
     * The params every request carries, without the sign.
     */
    protected HashMap<String, Object> getCommonParams() {
        BnSmallManager manager = BnSmallManager.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("app_id", manager.getAppId());
        map.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        map.put("os", DeviceInfoManager.getInstance().getOS());
        map.put("osv", Build.VERSION.RELEASE);
        map.put("sdkv", manager.getSdkVersion());
        map.put("gv", manager.getGameVersion());
        map.put("dn", DeviceInfoManager.getInstance().getDeviceName());
        map.put("time", TimeUtil.unixTimeString());
        if (manager.getSdkType() != 2) {
            map.put("oaid", BnMiitHelper.getInstance().getOaid());
        }
        if (!TextUtils.isEmpty(manager.getUid())) {
            map.put("uid", manager.getUid());
        }
        return map;
    }

    /**
     * Sign of a request: every param except "sign" whose value is not null, keys sorted ascending,
     * joined as key=value with "&", then "&key=" and the app secret; the lowercase hex MD5 of that.
     */
    protected String getSign(HashMap<String, Object> params) {
        List<String> keys = new ArrayList<>();
        for (String key : params.keySet()) {
            if (!"sign".equals(key) && params.get(key) != null) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(key).append("=").append(String.valueOf(params.get(key)));
        }
        builder.append("&key=").append(BnSmallManager.getInstance().getSecret());
        return md5(builder.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            SmallLog.show("BaseModel", "sign error " + e.getMessage());
            return "";
        }
    }

    /**
     * Signs the params (the sign is put last) and posts them; the answer comes to the callback.
     */
    protected <T> void post(String url, HashMap<String, Object> map, BnHttpCallBack<T> callBack) {
        map.put("sign", getSign(map));
        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10L)
                .build()
                .doPost(url, map, callBack);
    }

    /**
     * Text of a failed request (or a failed third-party call) for the game.
     */
    public static String getHttpErrorMsg(int code, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "请求失败，请稍后重试（" + code + "）";
        }
        return msg + "（" + code + "）";
    }
}
