/*
 * Runs SDK initialisation through MainModel and reports the result to the caller's callback,
 * sometimes only after an update prompt. The raw init result is checked by
 * BnDataManager.judgeInitData. A null outcome is reported as code 0 with a localized failure text.
 * Otherwise the checked data is saved before any update handling. When the update state is "1",
 * the caller's callback waits until the update listener fires. In any other case, including an
 * exception while reading update data, the init code and message are passed on directly.
 */
package com.jaltano.bnsmallsdk.ad.bnad;

import android.text.TextUtils;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnShowAdCallBack;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.small.BnDataManager;
import com.jaltano.bnsmallsdk.small.BnSdkManager;
import com.jaltano.bnsmallsdk.small.BnStatisticsController;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.small.download.OnUpdateListener;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;

/**
 * 小sdk自有广告
 */
@Deprecated
public class BnAdController extends BnStatisticsController {

    /**
     * sdk初始化
     * @param initCallBack
     */
    public void initData(final InitCallBack initCallBack) {
        // With no callback the method returns before MainModel.init is called, so no init request
        // is made.
        if (initCallBack == null) {
            return;
        }
        new MainModel().init(new MainModel.InitCallBack() {
            @Override
            public void result(final int code, final String message, InitEntity result) {
                SmallLog.show("BnAdController", "init data result " + code + " " + message);
                // Failure is judged on the data returned by judgeInitData, not on the code: a null
                // return reports code 0 whatever code init gave.
                final InitEntity reultData = BnDataManager.judgeInitData(result);
                if (reultData == null) {
                    SmallLog.show("BnAdController", "reultData is null");
                    initCallBack.result(0, UIManager.getText(BnR.string.bn_tips_init_fail_data_error));
                    return;
                }
                // Saving happens before the update branch, so the data is stored even when the
                // callback is held back by the update flow.
                BnDataManager.saveInitData(reultData);

                try {
                    if (reultData != null && reultData.getUpdate() != null) {
                        InitEntity.Update update = reultData.getUpdate();
                        // Only the string "1" starts the update flow; any other state or a null
                        // state falls through to the direct callback.
                        if ("1".equals(update.getState())) {
                            BnSdkManager.update(update.getUpdate_type(), update.getMsg(), update.getLink(), new OnUpdateListener() {
                                @Override
                                public void result() {
                                    initCallBack.result(code, message);
                                }
                            });
                            // Returning here leaves the update listener as the only path that
                            // reports, so the callback fires once.
                            return;
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading or starting the update is only logged, and the init
                    // result is still reported below.
                    SmallLog.show("BnAdController", "show update dialog error, " + e.getMessage());
                    e.printStackTrace();
                }

                initCallBack.result(code, message);
            }
        });
    }

    /**
     * Per the result docs, code 0 means init failed; other codes come straight from MainModel.
     */
    public interface InitCallBack {

        /**
         * 初始化结果回调
         * @param code 结果码  0:初始化失败
         * @param message 信息
         */
        void result(int code, String message);

    }

    /**
     * 加载广告
     * @param adId 广告id
     * @param other 需要传递的参数
     * @param showAdCallBack 加载广告结果回调
     */
    public void loadingAd(String adId, HashMap<String, Object> other, final BnShowAdCallBack showAdCallBack) {
        
    }

    /**
     * 显示广告
     * @param adEntity 广告实体
     * @param showAdCallBack 显示广告结果回调
     */
    public void showAd(final BnAdV2Entity adEntity, final BnShowAdCallBack showAdCallBack) {
        if (adEntity.getParams() != null && adEntity.getParams().containsKey("loading_id") && !TextUtils.isEmpty((String) adEntity.getParams().get("loading_id"))) {
            return;
        }
    }
    
}
