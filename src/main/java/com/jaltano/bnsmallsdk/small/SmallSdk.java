/*
 * Declares the calls a game makes into the small SDK: setup with an activity and parameters,
 * permission requests, ad loading and showing, sharing, exit, vibration, network state, server
 * time, saving and reading game data, upload and pay. Most report back through an ICallBack, while
 * shake, uploadGame and pay return nothing to the game.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;

/**
 * The jobs the small SDK offers the game.
 */
public interface SmallSdk {

    void init(Activity activity, HashMap<String, Object> params, ICallBack iCallBack);

    void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack iCallBack);

    void loadingAd(String adPosId, HashMap<String, Object> params, ICallBack iCallBack);

    void showAd(String adPosId, HashMap<String, Object> params, ICallBack iCallBack);

    void share(String shareInfo, ICallBack iCallBack);

    void exit(Activity activity, ICallBack iCallBack);

    void shake(int milliseconds, String type);

    void sdkNetworkState(Activity activity, ICallBack iCallBack);

    void sdkGetServiceTime(ICallBack iCallBack);

    void uploadGame(HashMap<String, Object> map);

    void saveGameData(String value, ICallBack iCallBack);

    void getGameData(ICallBack iCallBack);

    void pay();
}
