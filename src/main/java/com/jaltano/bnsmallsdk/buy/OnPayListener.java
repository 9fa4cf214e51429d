package com.jaltano.bnsmallsdk.buy;

import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;

/**
 * 支付结果回调
 * code: 1 失败，2 成功，4 取消，8 未知（BN_Constant.PAY_*）
 */
public interface OnPayListener {
    void result(int code, String msg, BnPayResultEntity bnPayResultEntity);
}
