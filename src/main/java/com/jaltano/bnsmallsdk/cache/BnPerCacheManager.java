/*
 * Saves or fetches the game's data for the current uid. saveGameData and getGameData share
 * request, which refuses until init has run or when the uid or app id is empty. Otherwise a fresh
 * CacheModel posts the signed common params plus the action and, for a save, the content. On a
 * response the callback gets the server's code, message and data; on a transport failure it gets
 * CODE_ERROR, the error text and null data.
 */
package com.jaltano.bnsmallsdk.cache;

import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;

/**
 * The game's saved data, kept by the server per app and uid (date-persistence, action "save" or
 * "get"). Answers the server's code, message and data.
 */
public class BnPerCacheManager {

    private static volatile BnPerCacheManager bnPerCacheManager;
    /**
     * False until init(); before that, every request is refused with the uid tip, even when a uid
     * exists.
     */
    private boolean isInit = false;

    public static BnPerCacheManager getInstance() {
        if (bnPerCacheManager == null) {
            synchronized (BnPerCacheManager.class) {
                if (bnPerCacheManager == null) {
                    bnPerCacheManager = new BnPerCacheManager();
                }
            }
        }
        return bnPerCacheManager;
    }

    private void showLog(String msg) {
        SmallLog.show("BnPerCacheManager", msg);
    }

    /**
     * Run by the controller once the permissions are through.
     */
    public void init() {
        showLog("init");
        isInit = true;
    }

    public void saveGameData(String content, EditDataCallBack callBack) {
        showLog("save game data");
        request("save", content, Constant.URL_SAVE_SERIALIZE, callBack);
    }

    public void getGameData(EditDataCallBack callBack) {
        showLog("get game data");
        request("get", null, Constant.URL_GET_SERIALIZE, callBack);
    }

    private void request(String action, String content, String url, final EditDataCallBack callBack) {
        String uid = BnSmallManager.getInstance().getUid();
        // Not-yet-initialised and missing uid share one message, so a caller cannot tell them
        // apart from the text.
        if (!isInit || TextUtils.isEmpty(uid)) {
            showLog(action + " error, the uid is " + uid);
            callBack.result(Constant.CODE_ERROR, UIManager.getText(BnR.string.bn_tips_cannot_get_uid), null);
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            showLog(action + " error, the appId is " + appId);
            callBack.result(Constant.CODE_ERROR, UIManager.getText(BnR.string.bn_tips_cannot_get_appid), null);
            return;
        }
        // A new CacheModel per call, because BaseModel's post and signing are instance methods and
        // this class does not extend BaseModel.
        new CacheModel().request(action, content, url, callBack);
    }

    private static class CacheModel extends BaseModel {

        void request(final String action, String content, String url, final EditDataCallBack callBack) {
            HashMap<String, Object> map = getCommonParams();
            map.put("action", action);
            // Only a save passes content; a get, or a save with null content, sends no content
            // key, so the signed params differ.
            if (content != null) {
                map.put(Constant.CONTENT, content);
            }
            post(url, map, new BnHttpCallBack<String>() {
                @Override
                public void onSuccess(String data, int code, String msg) {
                    SmallLog.show("BnPerCacheManager", action + " result " + code + " " + msg);
                    // The server's code is passed through unchanged, so a non-success code from
                    // the server also arrives here, together with its data.
                    callBack.result(code, msg, data);
                }

                @Override
                public void onError(String data, int code, String msg) {
                    super.onError(data, code, msg);
                    SmallLog.show("BnPerCacheManager", action + " http error " + code + " " + msg);
                    callBack.result(Constant.CODE_ERROR, getHttpErrorMsg(code, msg), null);
                }
            });
        }
    }

    public interface EditDataCallBack {
        void result(int code, String msg, String data);
    }
}
