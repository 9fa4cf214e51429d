package com.jaltano.bnsmallsdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.SharePreUtils;

import java.util.UUID;

/**
 * Device values sent with the requests: a device uuid kept in preferences, os, model, IMEI (only
 * where READ_PHONE_STATE is granted) and the screen size.
 */
public class DeviceInfoManager {

    private static final String KEY_DEVICE_UUID = "bn_device_uuid";
    private static volatile DeviceInfoManager deviceInfoManager;
    private static Context appContext;
    private String deviceUUID;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        getInstance();
    }

    public static DeviceInfoManager getInstance() {
        if (deviceInfoManager == null) {
            synchronized (DeviceInfoManager.class) {
                if (deviceInfoManager == null) {
                    deviceInfoManager = new DeviceInfoManager();
                }
            }
        }
        return deviceInfoManager;
    }

    /**
     * A random uuid made on the first call and kept in the preferences, so it stays the same across starts.
     */
    public synchronized String getDeviceUUID() {
        if (TextUtils.isEmpty(deviceUUID)) {
            deviceUUID = SharePreUtils.getString(KEY_DEVICE_UUID, "");
            if (TextUtils.isEmpty(deviceUUID)) {
                deviceUUID = UUID.randomUUID().toString();
                SharePreUtils.putString(KEY_DEVICE_UUID, deviceUUID);
            }
        }
        return deviceUUID;
    }

    public String getOS() {
        return "android";
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * The IMEI when READ_PHONE_STATE is granted and the system gives it, else "".
     */
    public String getIMEI() {
        if (appContext == null
                || appContext.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = Build.VERSION.SDK_INT >= 26 ? telephonyManager.getImei() : telephonyManager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            SmallLog.show("DeviceInfoManager", "get imei error " + e.getMessage());
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
