package com.jaltano.bnsmallsdk.share;

/**
 * Result of a share for the caller: the platform type as a string ("2" WeChat, "3" QQ, or null
 * when no platform was reached), the code (1 success, 0 failure or cancel), the game's extra and a
 * message.
 */
public interface OnShareLitsener {
    void result(String type, int code, String extra, String msg);
}
