package com.jaltano.bnsmallsdk.buy.iapi;

import java.util.HashMap;
import java.util.List;

/**
 * 商品列表回调
 * code 1 成功，0 失败；list 每项的 key 为 BN_Constant.PRODUCT 的 cp_pid、ga_pid、price（失败时为 null）
 */
public interface ProductCallBack {
    void result(int code, String msg, List<HashMap<String, Object>> list);
}
