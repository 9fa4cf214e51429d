/*
 * Checks which of the asked permissions are not granted yet and answers at once when none are;
 * otherwise it keeps the callback and the missing permissions as the one pending request and asks
 * the system. The host must forward onRequestPermissionsResult and onResume. Either of them
 * answers the pending request and clears it. A newer request replaces a pending one.
 */
package com.jaltano.bnsmallsdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.ICallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the game. Requests through the Activity and answers code 1 when all are
 * granted, else 0 with the denied ones under "denied". Once a request was answered, the
 * preferences remember that the SDK's permissions were asked (isRequestSdkPermission).
 */
public class PermissionManager {

    /**
     * Only results carrying this code are handled; results of the host's own requests are ignored.
     */
    private static final int REQUEST_CODE = 1001;
    private static final String KEY_REQUEST_SDK_PERMISSION = "bn_request_sdk_permission";
    private static volatile PermissionManager permissionManager;

    // the request waiting for onRequestPermissionsResult
    private ICallBack pendingCallBack;
    /**
     * Holds only the permissions that were missing, so onResume rechecks just those.
     */
    private String[] pendingPermissions;

    public static PermissionManager getInstance() {
        if (permissionManager == null) {
            synchronized (PermissionManager.class) {
                if (permissionManager == null) {
                    permissionManager = new PermissionManager();
                }
            }
        }
        return permissionManager;
    }

    private void showLog(String msg) {
        SmallLog.show("PermissionManager", msg);
    }

    /**
     * Stays true across starts once answer has run, whether the permissions were granted or
     * denied.
     */
    public boolean isRequestSdkPermission() {
        return "1".equals(SharePreUtils.getString(KEY_REQUEST_SDK_PERMISSION, ""));
    }

    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack callBack) {
        List<String> denied = new ArrayList<>();
        // With a null list or below API 23 nothing is checked, so the request is answered as
        // granted with no system dialog.
        if (permissions != null && Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            showLog("all permissions granted");
            answer(callBack, denied);
            return;
        }
        showLog("request permissions " + denied);
        // Set before asking, so the later result finds the callback.
        pendingCallBack = callBack;
        pendingPermissions = denied.toArray(new String[0]);
        activity.requestPermissions(pendingPermissions, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // No pending request means onResume already answered it.
        if (requestCode != REQUEST_CODE || pendingCallBack == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a grant result counts as denied: permissions [A, B] with
            // grantResults [GRANTED] gives denied [B].
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        showLog("permission result, denied " + denied);
        // Cleared before answering, so a later onResume cannot answer the same callback again.
        ICallBack callBack = pendingCallBack;
        pendingCallBack = null;
        pendingPermissions = null;
        answer(callBack, denied);
    }

    /**
     * A request still waiting when the game comes back (e.g. the player granted in the system
     * settings): answered 1 once all its permissions are granted.
     */
    public void onResume(Activity activity) {
        if (pendingCallBack == null || pendingPermissions == null) {
            return;
        }
        for (String permission : pendingPermissions) {
            // Any one still missing keeps the request pending.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        showLog("pending permissions granted on resume");
        ICallBack callBack = pendingCallBack;
        pendingCallBack = null;
        pendingPermissions = null;
        answer(callBack, new ArrayList<String>());
    }

    private void answer(ICallBack callBack, List<String> denied) {
        // Set even when the callback is null.
        SharePreUtils.putString(KEY_REQUEST_SDK_PERMISSION, "1");
        if (callBack == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // All granted gives {"denied":[]}; a denied camera permission gives
            // {"denied":["android.permission.CAMERA"]} plus a msg.
            json.put("denied", new JSONArray(denied));
            if (!denied.isEmpty()) {
                json.put("msg", "权限未授予");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callBack.result(denied.isEmpty() ? Constant.CODE_SUCCESS : Constant.CODE_ERROR, json);
    }
}
