/*
 * Working replacement of the maker's channel library (com.jaltano.sdk): the callback through which
 * a channel plug-in (or BnChannelAdapter, when there is none) reports its init result.
 */
package com.jaltano.sdk;

import org.json.JSONObject;

public interface QDCallBack {

    void cannelResult(int code, JSONObject json);
}
