/*
 * Working replacement of the maker's HTTP library (com.jaltano.basecompose.network): the callback
 * of BnHttpClient. The type argument of the caller's anonymous subclass (for example
 * new BnHttpCallBack<BnOrderResultEntity>() {...}) tells the client what the "data" field of the
 * {code,msg,data} envelope is parsed into. Both methods run on the main looper.
 */
package com.jaltano.basecompose.network;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BnHttpCallBack<T> {

    /**
     * The server answered with a readable envelope; code and msg are the server's own, whatever
     * the code is.
     */
    public abstract void onSuccess(T data, int code, String msg);

    /**
     * The request failed (no connection, timeout, HTTP status other than 200) or the answer could
     * not be read. code is the HTTP status when there was one, else -1; data is null.
     */
    public void onError(T data, int code, String msg) {
    }

    /** The type argument given to BnHttpCallBack by the subclass chain; Object when none is given. */
    Type dataType() {
        Class<?> cls = getClass();
        while (cls != null && cls != BnHttpCallBack.class) {
            Type sup = cls.getGenericSuperclass();
            if (sup instanceof ParameterizedType
                    && ((ParameterizedType) sup).getRawType() == BnHttpCallBack.class) {
                return ((ParameterizedType) sup).getActualTypeArguments()[0];
            }
            cls = cls.getSuperclass();
        }
        return Object.class;
    }
}
