/*
 * Getters only: order_sn and url hold whatever response parsing set, and stay null otherwise.
 */
package com.jaltano.bnsmallsdk.buy.entity;

/**
 * 下单结果（unified-order 返回的 data）：平台订单号和支付地址
 */
public class BnOrderResultEntity {

    private String order_sn;
    private String url;

    public String getOrder_sn() {
        return order_sn;
    }

    public String getUrl() {
        return url;
    }
}
