package com.jaltano.bnsmallsdk.ad;

/**
 * Events of a splash ad. Types: 0 error, 1 shown, 2 closed, 3 clicked.
 */
public interface OnSplashResult {
    void result(int type, String msg);
}
