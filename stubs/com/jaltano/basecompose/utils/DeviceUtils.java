/*
 * Working replacement of the maker's utility library (com.jaltano.basecompose.utils): device
 * state. isHaveNetwork answers from the connectivity service's active network.
 */
package com.jaltano.basecompose.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceUtils {

    /** true when the active network is connected; false with no active network or a disconnected one. */
    public static boolean isHaveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
