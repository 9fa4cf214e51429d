/*
 * Serves the game's purchase calls. getInAppCurrency posts the signed common params to the
 * product-list URL and turns the JSON array into maps. querySubProductInfo and buy go through
 * GooglePlayManager, and each turns its answer into a result code plus a JSON object built by
 * resultJson. Bad input is answered at once, without a request or store call.
 */
package com.jaltano.bnsmallsdk.buy.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品列表（get-currency）、订阅查询和海外版购买（经 GooglePlayManager）
 */
public class BuyManager extends BaseModel {

    private static volatile BuyManager buyManager;

    public static BuyManager getInstance() {
        if (buyManager == null) {
            synchronized (BuyManager.class) {
                if (buyManager == null) {
                    buyManager = new BuyManager();
                }
            }
        }
        return buyManager;
    }

    private void showLog(String msg) {
        SmallLog.show("BuyManager", msg);
    }

    /**
     * 获取游戏内商品列表，每项的 key 为 BN_Constant.PRODUCT 的 cp_pid、ga_pid、price
     */
    public void getInAppCurrency(final ProductCallBack callBack) {
        // The app id comes from BnSmallManager; an empty one fails at once with CODE_ERROR, and no
        // request is made.
        String appId = BnSmallManager.getInstance().getAppId();
        showLog("get product list, the appId is " + appId);
        if (TextUtils.isEmpty(appId)) {
            callBack.result(BN_Constant.CODE_ERROR, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }

        post(Constant.URL_PRODUCT_LIST, getCommonParams(), new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int code, String msg) {
                showLog("request product list result " + code);
                // A response that arrives with a non-success code reports the server's own message
                // and a null list.
                if (code != Constant.CODE_SUCCESS) {
                    callBack.result(BN_Constant.CODE_ERROR, msg, null);
                    return;
                }
                List<HashMap<String, Object>> list = new ArrayList<>();
                try {
                    // Empty data counts as success with an empty list, not as an error.
                    if (!TextUtils.isEmpty(data)) {
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            HashMap<String, Object> product = new HashMap<>();
                            // optString gives "" for a missing key, so every map holds all three
                            // keys; an item that is not an object makes getJSONObject throw, which
                            // fails the whole list.
                            product.put(BN_Constant.PRODUCT.CP_PRODUCT_ID, item.optString(BN_Constant.PRODUCT.CP_PRODUCT_ID));
                            product.put(BN_Constant.PRODUCT.GOOGLE_PRODUCT_ID, item.optString(BN_Constant.PRODUCT.GOOGLE_PRODUCT_ID));
                            product.put(BN_Constant.PRODUCT.PRICE, item.optString(BN_Constant.PRODUCT.PRICE));
                            list.add(product);
                        }
                    }
                } catch (Exception e) {
                    showLog("parse product list error " + e.getMessage());
                    callBack.result(BN_Constant.CODE_ERROR, "商品数据解析失败", null);
                    return;
                }
                callBack.result(BN_Constant.CODE_SUCCESS, msg, list);
            }

            @Override
            public void onError(String data, int code, String msg) {
                super.onError(data, code, msg);
                showLog("request product list error " + code);
                // Transport failures become text with the code appended; for example, code 500
                // with an empty message gives the default retry text ending in （500）.
                callBack.result(BN_Constant.CODE_ERROR, getHttpErrorMsg(code, msg), null);
            }
        });
    }

    /**
     * 查询订阅商品是否有有效订阅：ORDER_SUCCESS 有，ORDER_EMPTY 没有；sub_info 为有效订阅的商品id
     */
    public void querySubProductInfo(List<String> productIds, final ICallBack callBack) {
        // A null or empty id list fails with QUERY_SUB_ERROR before the store is asked.
        if (productIds == null || productIds.isEmpty()) {
            callBack.result(BN_Constant.QUERY_SUB_ERROR, resultJson("订阅商品id不能为空", null));
            return;
        }
        GooglePlayManager.getInstance().queryPurchases(productIds, new GooglePlayManager.OnPurchasesListener() {
            @Override
            public void result(List<String> purchasedIds) {
                // sub_info always carries the purchased ids, even as an empty array, so the game
                // can read it in either outcome.
                JSONArray subInfo = new JSONArray();
                for (String id : purchasedIds) {
                    subInfo.put(id);
                }
                if (purchasedIds.isEmpty()) {
                    callBack.result(BN_Constant.ORDER_EMPTY, resultJson("暂无有效订阅", subInfo));
                } else {
                    callBack.result(BN_Constant.ORDER_SUCCESS, resultJson("查询订阅成功", subInfo));
                }
            }
        });
    }

    /**
     * 海外版购买（sdkType 2），由商店完成支付
     */
    public void buy(Activity activity, final PayOrderInfo payOrderInfo, final ICallBack callBack) {
        // Only cpOrderID and productID are required; amount and the other fields are neither
        // checked here nor passed to the store.
        if (payOrderInfo == null || TextUtils.isEmpty(payOrderInfo.getCpOrderID())
                || TextUtils.isEmpty(payOrderInfo.getProductID())) {
            showLog("buy error, data has null");
            callBack.result(BN_Constant.PAY_ERROR, resultJson("下单失败，请检查参数是否正确", null));
            return;
        }
        GooglePlayManager.getInstance().launchPay(activity, payOrderInfo.getProductID(), new GooglePlayManager.OnStorePayListener() {
            @Override
            public void result(boolean isPaid, String msg) {
                showLog("store pay result " + isPaid + " " + msg);
                JSONObject json = resultJson(msg, null);
                // A paid result returns the game's own order id and product id alongside the store
                // message; otherwise the code is PAY_UNKNOW, not PAY_ERROR, and the JSON holds
                // only the message.
                if (isPaid) {
                    try {
                        json.put(BN_Constant.PAY_CP_OID, payOrderInfo.getCpOrderID());
                        json.put(BN_Constant.PAY_PID, payOrderInfo.getProductID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callBack.result(BN_Constant.PAY_SUCCESS, json);
                } else {
                    callBack.result(BN_Constant.PAY_UNKNOW, json);
                }
            }
        });
    }

    /**
     * Builds the result body: MESSAGE always, SUB_INFO only when an array is given; a failed put
     * is printed, and the partial object is still returned.
     */
    private JSONObject resultJson(String msg, JSONArray subInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put(BN_Constant.MESSAGE, msg);
            if (subInfo != null) {
                json.put(BN_Constant.SUB_INFO, subInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
