/*
 * Sends the three signed POST requests of the purchase flow: fetching the current user's order
 * records, reporting that an order was delivered, and creating a unified order. Each public method
 * reads its identifiers from the BnSmallManager singleton and stops early through its callback
 * with status 0 and a localized tip when one is empty. Otherwise it fills a HashMap body, adds
 * "sign" last and posts through the builder BaseModel supplies. Query records pass through
 * decodeOrder, which Base64-decodes and then RC4-decrypts each field with the manager's secret.
 * The other two requests pass the server's code and message straight to their callbacks.
 */
package com.jaltano.bnsmallsdk.buy.model;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.buy.entity.BnOrderResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * getSign, getBnHttpBuilder and getHttpErrorMsg are not declared here and are inherited from
 * BaseModel.
 */
public class BnPayModel extends BaseModel {

    private void showLog(String msg) {
        SmallLog.show("BnPayModel", msg);
    }

    /**
     * The callback must be non-null, since it is called on every path. The status is fixed at 1 on
     * HTTP success and 0 on error or a missing identifier, whatever code the server sent. A null
     * list from the server reaches the caller as null, not as an empty list.
     */
    public void queryOrder(final OnQueryCallBack queryCallBack) {

        String operId = BnSmallManager.getInstance().getUid();
        showLog("the uid is " + operId);
        // The uid is checked before the appId, so when both are missing the caller sees the uid
        // tip.
        if (TextUtils.isEmpty(operId)) {
            queryCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        showLog("the appId is " + appId);
        if (TextUtils.isEmpty(appId)) {
            queryCallBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }

        //请求参数
        HashMap<String, Object> body = new HashMap<>();
        body.put("user_id", operId);
        body.put("app_id", appId);

        // The sign entry is added only after every other field, so getSign receives the finished
        // parameter map without a sign key in it.
        body.put("sign", getSign(body));

        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10L)
                .build()
                .doPost("https://api.gamesdk.example/light-game-api/push-olog", body, new BnHttpCallBack<List<BnPayResultEntity>>() {
                    @Override
                    public void onSuccess(List<BnPayResultEntity> orderInfo, int code, String msg) {
                        showLog("request init result success " + code);

                        // Each record is rebuilt as a new entity holding decoded strings, so the
                        // objects parsed from the response are left untouched.
                        List<BnPayResultEntity> entityList = null;
                        if (orderInfo != null) {
                            entityList = new ArrayList<BnPayResultEntity>();
                            for (int i = 0; i<orderInfo.size();i++) {
                                BnPayResultEntity bnPayResultEntity = new BnPayResultEntity();
                                bnPayResultEntity.setC2(decodeOrder(orderInfo.get(i).getC2()));
                                bnPayResultEntity.setXl(decodeOrder(orderInfo.get(i).getXl()));
                                bnPayResultEntity.setD9(decodeOrder(orderInfo.get(i).getD9()));
                                entityList.add(bnPayResultEntity);
                            }
                        }

                        // On success the status is 1 even when the server's code says something
                        // else; the raw message is passed through.
                        queryCallBack.result(1, msg, entityList);
                    }

                    @Override
                    public void onError(List<BnPayResultEntity> orderInfo, int code, String msg) {
                        super.onError(orderInfo, code, msg);
                        showLog("request init result error " + code);

                        List<BnPayResultEntity> entityList = null;
                        if (orderInfo != null) {
                            entityList = new ArrayList<BnPayResultEntity>();
                            for (int i = 0; i<orderInfo.size();i++) {
                                BnPayResultEntity bnPayResultEntity = new BnPayResultEntity();
                                bnPayResultEntity.setC2(decodeOrder(orderInfo.get(i).getC2()));
                                bnPayResultEntity.setXl(decodeOrder(orderInfo.get(i).getXl()));
                                bnPayResultEntity.setD9(decodeOrder(orderInfo.get(i).getD9()));
                                entityList.add(bnPayResultEntity);
                            }
                        }

                        // The error path still decodes any records that came back, so the caller
                        // gets the mapped error text together with the list.
                        queryCallBack.result(0,  getHttpErrorMsg(code, msg), entityList);
                    }
                });
    }

    /**
     * Any exception while decoding or decrypting is logged and swallowed, and the input is
     * returned as it was, so a field that fails to decode reaches the caller still encoded.
     */
    private String decodeOrder(String order) {
        String decodeOrder = order;
        try {
            decodeOrder = RC4.decry_RC4(Base64.decode(order, Base64.DEFAULT), BnSmallManager.getInstance().getSecret());
        } catch (Exception e) {
            showLog("getServiceTime decode error "+e.getMessage());
            e.printStackTrace();
        }
        return decodeOrder;
    }

    /**
     * Returns silently when there is no callback. The order number is echoed back on every outcome
     * so the caller can tell which order a result belongs to. The response body itself is never
     * forwarded.
     */
    public void updateOrder(final String order, final OnSendProductCallBack initCallback) {
        if (null == initCallback) return;
        String appId = BnSmallManager.getInstance().getAppId();

        showLog("send product, the appId is " + appId);
        if (TextUtils.isEmpty(appId)) {
            initCallback.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), order);
            return;
        }


        //请求参数
        HashMap<String, Object> body = new HashMap<>();
        body.put("app_id", appId);
        body.put("order_sn", order);

        body.put("sign", getSign(body));

        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10L)
                .build()
                .doPost("https://api.gamesdk.example/light-game-api/notify-order", body, new BnHttpCallBack<String>() {
                    @Override
                    public void onSuccess(String orderInfo, int code, String msg) {
                        showLog("request send product result success " + code);

                        // Unlike queryOrder, the server's code is passed through as the status on
                        // both success and error.
                        initCallback.result(code, msg, order);
                    }

                    @Override
                    public void onError(String orderInfo, int code, String msg) {
                        super.onError(orderInfo, code, msg);
                        showLog("request send product result error " + code);

                        initCallback.result(code, msg, order);
                    }
                });
    }

    /**
     * Checks run in a fixed order: callback (silent return), order info, uid, appId, then channel.
     * Each failure reports status 0, isNative true and no entity. The network outcomes pass the
     * server code and the parsed entity unchanged.
     */
    public void pay(final String payType, PayOrderInfo payOrderInfo, final OnPayCallBack callBack) {
        if (null == callBack) return;
        if (null == payOrderInfo) {
            callBack.result(0,"获取下单参数错误", true,null);
            return;
        }
        String operId = BnSmallManager.getInstance().getUid();
        showLog("the uid is " + operId);
        if (TextUtils.isEmpty(operId)) {
            callBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), true, null);
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        showLog("the appId is " + appId);
        if (TextUtils.isEmpty(appId)) {
            callBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), true, null);
            return;
        }

        String channelId = BnSmallManager.getInstance().getJunhaiChannel();
        showLog("the junhaiChannel is " + channelId);
        if (TextUtils.isEmpty(channelId)) {
            callBack.result(0, UIManager.getText(BnR.string.bn_tips_cannot_get_channel), true, null);
            return;
        }
        // Native when the order has no notify URL: a null or empty URL gives true, and any
        // non-empty URL gives false. The flag is fixed here and sent back unchanged on both
        // network outcomes.
        final boolean finalIsNative = TextUtils.isEmpty(payOrderInfo.getNotifyUrl()) ? true : false;

        //请求参数
        HashMap<String, Object> body = new HashMap<>();
        body.put("uid",operId);
        body.put("app_id", appId);
        body.put("device_id",  DeviceInfoManager.getInstance().getDeviceUUID());
        body.put("os",  DeviceInfoManager.getInstance().getOS());
        body.put("osv",  Build.VERSION.RELEASE);
        body.put("sdkv", BnSmallManager.getInstance().getSdkVersion());
        body.put("gv", BnSmallManager.getInstance().getGameVersion());
        body.put("dn", DeviceInfoManager.getInstance().getDeviceName());
        body.put("server", payOrderInfo.getServerID());
        body.put("cp_trade_sn", payOrderInfo.getCpOrderID());
        body.put("notify_url", payOrderInfo.getNotifyUrl());
        body.put("channel", channelId);
        body.put("pay_type", payType);
        body.put("commodity_id", payOrderInfo.getProductID());
        body.put("commodity", payOrderInfo.getProductName());
        body.put("money", payOrderInfo.getAmount());
        body.put("role_id", payOrderInfo.getRoleID());
        body.put("role_name", payOrderInfo.getRoleName());
        body.put("imei",  DeviceInfoManager.getInstance().getIMEI());
        // The timestamp is set just before signing, so the signed map includes it.
        body.put("time",  TimeUtil.unixTimeString());
        // The oaid field is left out entirely, not sent empty, when the SDK type is 2.
        if (BnSmallManager.getInstance().getSdkType() != 2) {
            body.put("oaid", BnMiitHelper.getInstance().getOaid());
        }

        // Signing comes after the optional oaid, so the map passed to getSign already holds every
        // field that will be sent.
        body.put("sign", getSign(body));

        getBnHttpBuilder()
                .setRequestTime(2, true)
                .setTime(10L)
                .build()
                .doPost("https://api.gamesdk.example/light-game-api/unified-order", body, new BnHttpCallBack<BnOrderResultEntity>() {
                    @Override
                    public void onSuccess(BnOrderResultEntity orderInfo, int code, String msg) {
                        showLog("request init result success " + code);

                        callBack.result(code, msg, finalIsNative,orderInfo);
                    }

                    @Override
                    public void onError(BnOrderResultEntity orderInfo, int code, String msg) {
                        super.onError(orderInfo, code, msg);
                        showLog("request init result error " + code);

                        // The error path also hands over whatever entity was parsed, which may be
                        // null.
                        callBack.result(code,  msg, finalIsNative,orderInfo);
                    }
                });
    }


    /**
     * Status is 1 for a successful query and 0 otherwise; the list may be null.
     */
    public interface OnQueryCallBack {
        void result(int status, String msg, List<BnPayResultEntity> orderInfo);
    }


    /**
     * Status is the server's code, or 0 when the appId is missing; order is always the number that
     * was sent.
     */
    public interface OnSendProductCallBack {
        void result(int status, String msg, String order);
    }

    /**
     * Status is the server's code, or 0 for a local precondition failure, where isNative is true
     * and the entity is null.
     */
    public interface OnPayCallBack {
        void result(int status, String msg, boolean isNative, BnOrderResultEntity mBnOrderResultEntity);
    }

}
