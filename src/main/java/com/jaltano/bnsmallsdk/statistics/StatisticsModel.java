package com.jaltano.bnsmallsdk.statistics;

import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Requests of the statistics: the pending entries to the daily-stats host, and the click monitor
 * of the SDK's own ads.
 */
public class StatisticsModel extends BaseModel {

    private static final String URL_DAILY_UPLOAD = Constant.URL_HTTP_DAILY_BASE + "/daily/upload";

    private void showLog(String msg) {
        SmallLog.show("StatisticsModel", msg);
    }

    public interface CacheCallBack {
        /**
         * @param statusCode the server's code (1 stored), 0 when the request failed
         * @param cid        the entry id the server stored, null when none
         */
        void result(int statusCode, String cid);
    }

    /**
     * Sends one pending entry.
     *
     * @param value the entry (JSON text)
     * @param key   its cid
     */
    public void uploadCache(String value, final String key, final CacheCallBack cacheCallBack) {
        showLog("upload cache " + key);
        String appId = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            cacheCallBack.result(0, null);
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put(Constant.APP_ID, appId);
        map.put("cid", key);
        map.put(Constant.CONTENT, value);
        post(URL_DAILY_UPLOAD, map, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int code, String msg) {
                showLog("upload cache result " + code + " " + msg + " " + data);
                String cid = null;
                if (!TextUtils.isEmpty(data)) {
                    try {
                        cid = new JSONObject(data).optString("cid", null);
                    } catch (Exception e) {
                        showLog("upload cache result is not json " + e.getMessage());
                    }
                }
                cacheCallBack.result(code, cid);
            }

            @Override
            public void onError(String data, int code, String msg) {
                super.onError(data, code, msg);
                showLog("upload cache error " + getHttpErrorMsg(code, msg));
                cacheCallBack.result(0, null);
            }
        });
    }

    /**
     * Tells the ad's monitor url that its download button was tapped.
     *
     * @param monitorUrl  the ad's monitor_url (it may carry its own query)
     * @param adunionAdid the ad's id
     * @param adunion     the ad network ("3" the SDK's own)
     * @param adposId     the ad position
     * @param extra       not used (the caller passes null)
     */
    public void uploadBnVideoClick(String monitorUrl, String adunionAdid, String adunion, String adposId,
                                   HashMap<String, Object> extra) {
        showLog("upload bn video click " + monitorUrl);
        if (TextUtils.isEmpty(monitorUrl)) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put(Constant.ADUNION_ADID, adunionAdid);
        map.put(Constant.UPLOAD_ADUNION, adunion);
        map.put(Constant.ADPOS_ID, adposId);
        map.put(Constant.APP_ID, BnSmallManager.getInstance().getAppId());
        map.put(Constant.UID, BnSmallManager.getInstance().getUid());
        map.put(Constant.TIME, TimeUtil.unixTimeString());
        map.put(Constant.SIGN, getSign(map));
        getBnHttpBuilder().setRequestTime(2, true).setTime(10L).build()
                .doGet(monitorUrl, map, new BnHttpCallBack<String>() {
                    @Override
                    public void onSuccess(String data, int code, String msg) {
                        showLog("upload bn video click result " + code + " " + msg);
                    }

                    @Override
                    public void onError(String data, int code, String msg) {
                        super.onError(data, code, msg);
                        showLog("upload bn video click error " + getHttpErrorMsg(code, msg));
                    }
                });
    }
}
