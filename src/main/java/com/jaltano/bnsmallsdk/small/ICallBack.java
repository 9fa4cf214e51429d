package com.jaltano.bnsmallsdk.small;

import org.json.JSONObject;

/**
 * Result of an SDK call for the game: a code and its data (may be null).
 */
public interface ICallBack {

    void result(int code, JSONObject json);
}
