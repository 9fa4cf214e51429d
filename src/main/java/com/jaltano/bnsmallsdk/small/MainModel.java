/*
 * Sends four platform requests (init, the ads of a position, the server time and the user record)
 * through BaseModel's post with the common parameters, and turns each reply into one call on a
 * typed callback interface declared at the end. A success passes the server's code and message on
 * unchanged, together with the parsed data. An error runs the base onError, then reports code 0
 * with getHttpErrorMsg's text and null data, so a failure always reaches the caller as 0 and null.
 */
package com.jaltano.bnsmallsdk.small;

import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * The platform server's main requests: init, the ads of a position, the server time and the user
 * record. Each answers through its callback on the main looper, after the request.
 */
public class MainModel extends BaseModel {

    private void showLog(String msg) {
        SmallLog.show("MainModel", msg);
    }

    /**
     * 初始化请求
     */
    public void init(final InitCallBack callBack) {
        showLog("request init");
        // Init sends only the common parameters, and the parsed InitEntity goes to the callback
        // with the server's own code and message.
        post(Constant.URL_INIT, getCommonParams(), new BnHttpCallBack<InitEntity>() {
            @Override
            public void onSuccess(InitEntity entity, int code, String msg) {
                showLog("request init result " + code + " " + msg);
                callBack.result(code, msg, entity);
            }

            @Override
            public void onError(InitEntity entity, int code, String msg) {
                // The base onError runs first. The callback then gets code 0, so the HTTP or
                // server code survives only inside the text built by getHttpErrorMsg.
                super.onError(entity, code, msg);
                showLog("request init error " + code + " " + msg);
                callBack.result(0, getHttpErrorMsg(code, msg), null);
            }
        });
    }

    /**
     * 获取广告位的广告列表
     */
    public void showAd(String adposId, final ShowAdCallBack callBack) {
        showLog("request ad " + adposId);
        HashMap<String, Object> map = getCommonParams();
        // The position id is added under the key adpos_id to the map that getCommonParams
        // returned.
        map.put("adpos_id", adposId);
        post(Constant.URL_AD_V2, map, new BnHttpCallBack<List<AdObtainV2Entity>>() {
            @Override
            public void onSuccess(List<AdObtainV2Entity> list, int code, String msg) {
                showLog("request ad result " + code + " " + msg);
                callBack.result(code, msg, list);
            }

            @Override
            public void onError(List<AdObtainV2Entity> list, int code, String msg) {
                super.onError(list, code, msg);
                showLog("request ad error " + code + " " + msg);
                // As with init, a failed ad request reports 0 and null rather than an empty list,
                // so callers must check for null before reading the list.
                callBack.result(0, getHttpErrorMsg(code, msg), null);
            }
        });
    }

    /**
     * 获取服务器时间
     */
    public void getServiceTime(final GetServiceCaallBack callBack) {
        showLog("request service time");
        // The server time needs no parameters beyond the common ones and comes back already parsed
        // as a ServiceTimeEntity.
        post(Constant.URL_GET_SERVICETIME, getCommonParams(), new BnHttpCallBack<ServiceTimeEntity>() {
            @Override
            public void onSuccess(ServiceTimeEntity bean, int code, String msg) {
                showLog("request service time result " + code + " " + msg);
                callBack.result(code, msg, bean);
            }

            @Override
            public void onError(ServiceTimeEntity bean, int code, String msg) {
                super.onError(bean, code, msg);
                showLog("request service time error " + code + " " + msg);
                callBack.result(0, getHttpErrorMsg(code, msg), null);
            }
        });
    }

    /**
     * 用户生命周期回传
     */
    public void getUserRecordInfo(final GetUserRecordInfoCallBack callBack) {
        showLog("request user record");
        // This reply is typed as String, so the data is parsed into JSON here rather than by the
        // HTTP layer.
        post(Constant.URL_USER_RECORD, getCommonParams(), new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int code, String msg) {
                showLog("request user record result " + code + " " + msg);
                JSONObject json = null;
                try {
                    // Null or empty data skips parsing and passes null together with the success
                    // code.
                    if (!TextUtils.isEmpty(data)) {
                        json = new JSONObject(data);
                    }
                } catch (Exception e) {
                    showLog("user record data error " + e.getMessage());
                }
                callBack.result(code, msg, json);
            }

            @Override
            public void onError(String data, int code, String msg) {
                super.onError(data, code, msg);
                showLog("request user record error " + code + " " + msg);
                callBack.result(0, getHttpErrorMsg(code, msg), null);
            }
        });
    }

    public interface InitCallBack {
        void result(int code, String msg, InitEntity entity);
    }

    public interface ShowAdCallBack {
        void result(int status, String msg, List<AdObtainV2Entity> list);
    }

    public interface GetServiceCaallBack {
        void result(int code, String msg, ServiceTimeEntity bean);
    }

    public interface GetUserRecordInfoCallBack {
        void result(int code, String msg, JSONObject data);
    }
}
