/*
 * Routes the pay address to exactly one OnSwitchPayCallBack method, tested in this order: SDK
 * scheme, weixin, http/https, any other URI scheme, else error. Matching uses a lowercased copy,
 * while the callbacks receive the trimmed original text.
 */
package com.jaltano.bnsmallsdk.buy.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * 根据下单返回的支付地址选择支付方式：
 * SDK 自有协议（Constant.INTERCEPT 开头，如 f23ed13e://pclose、f23ed13e://fly/&lt;URL编码的地址&gt;）、
 * 微信（weixin://）、网页（http/https）、其他应用协议（如 alipays://）。
 */
public class BnPayHelper {

    private static void showLog(String msg) {
        SmallLog.show("BnPayHelper", msg);
    }

    /**
     * @param json 下单结果中的支付地址（BnOrderResultEntity.getUrl()）
     */
    public static void switchPay(String json, OnSwitchPayCallBack callBack) {
        String url = json == null ? "" : json.trim();
        showLog("switch pay url " + url);
        if (TextUtils.isEmpty(url)) {
            callBack.error("支付地址为空");
            return;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith(Constant.INTERCEPT)) {
            // [0] 协议标记，[1] 动作（pclose/fly），[2] URL编码的地址
            String[] arrays = url.split("[:/]+");
            if (arrays.length < 2) {
                callBack.error("支付地址解析失败");
                return;
            }
            callBack.onBnCallBack(arrays);
        } else if (lower.startsWith(Constant.WEIXIN + "://")) {
            callBack.onWxCallBack(url);
        } else if (lower.startsWith(Constant.HTTP + "://") || lower.startsWith(Constant.HTTPS + "://")) {
            callBack.onHttpCallBack(url);
        } else if (!TextUtils.isEmpty(Uri.parse(url).getScheme())) {
            callBack.onOtherCallBack(url);
        } else {
            callBack.error("支付地址解析失败");
        }
    }

    public interface OnSwitchPayCallBack {
        /**
         * SDK 自有协议，arrays[1] 为 "pclose" 或 "fly"，arrays[2] 为 URL 编码的地址
         */
        void onBnCallBack(String[] arrays);

        void onOtherCallBack(String url);

        void onWxCallBack(String url);

        void onHttpCallBack(String url);

        void error(String msg);
    }
}
