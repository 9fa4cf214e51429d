package com.jaltano.bnsmallsdk.base;

import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpBuilder;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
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
     * Text of a failed request (or a failed third-party call) for the game.
     */
    public static String getHttpErrorMsg(int code, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "请求失败，请稍后重试（" + code + "）";
        }
        return msg + "（" + code + "）";
    }
}
