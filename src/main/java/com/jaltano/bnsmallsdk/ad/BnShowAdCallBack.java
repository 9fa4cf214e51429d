/*
 * A callback that receives the outcome of an ad show as the entity, a result code and a message.
 */
package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;

import java.util.HashMap;

/**
 * 该回调用以进行广告流程的控制
 */
public interface BnShowAdCallBack {

    void result(BnAdV2Entity bnAdV2Entity, int code, String msg);

    void fail(String adposId, HashMap<String, Object> extra, int code, String msg);
}
