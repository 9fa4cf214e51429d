/*
 * Drives an SDK's start-up and wraps its features for the host game, reporting every outcome as a
 * result code plus a JSON object. Start-up is a chain: sdkinit sets up the base services and, once
 * permission is known, the cached and queued data. initData then fetches the server configuration,
 * may show an update prompt, starts the child SDKs and the channel, and runs real-name checks.
 * Three private state counters hold this progress, and the feature methods check them before
 * calling into the ad, share, pay, cache and vibration helpers. The Activity lifecycle hooks send
 * each event to the channel adapter and the ad statistics SDK, and track going to and back from
 * the background.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.basecompose.utils.DeviceUtils;
import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnAdSDK;
import com.jaltano.bnsmallsdk.ad.BnShowAdCallBack;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.buy.BnPaySdk;
import com.jaltano.bnsmallsdk.buy.OnPayListener;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.manager.BuyManager;
import com.jaltano.bnsmallsdk.buy.manager.GooglePlayManager;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.buy.model.BuyModel;
import com.jaltano.bnsmallsdk.cache.BnPerCacheManager;
import com.jaltano.bnsmallsdk.channel.BnChannelAdapter;
import com.jaltano.bnsmallsdk.channel.BnChannelSdkManager;
import com.jaltano.bnsmallsdk.database.bn.BnPayOrderService;
import com.jaltano.bnsmallsdk.push.FirebaseMessagManager;
import com.jaltano.bnsmallsdk.share.BnShareDialogFragment;
import com.jaltano.bnsmallsdk.share.BnShareSdk;
import com.jaltano.bnsmallsdk.share.OnShareLitsener;
import com.jaltano.bnsmallsdk.share.WxShareHelper;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.share.facebook.FbShareManager;
import com.jaltano.bnsmallsdk.small.download.OnUpdateListener;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;
import com.jaltano.bnsmallsdk.statistics.FacebookAnalytics;
import com.jaltano.bnsmallsdk.statistics.GoogleAnalytics;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.test.BnInfoflowAd;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.jaltano.bnsmallsdk.utils.BuglyUtils;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.PermissionManager;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.verifyname.BnVerifyName;
import com.jaltano.bnsmallsdk.verifyname.BnVerifyNameImpl;
import com.jaltano.sdk.QDCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Every feature here depends on the three counters below, which only ever move forward. sdkinit
 * and onRequestRunPermission move sdkPreState, sdkinit moves sdkInitState, and initData and
 * requestInitData move smallState. Lifecycle and exit handling is partly done in the superclass,
 * which these overrides call after their own steps.
 */
public class BnSmallController extends BnStatisticsController {

    // sdk初始化
    private int sdkPreState = 0; // 预备状态   0初始化状态，启动sdk引流，执行某些功能时检查，  1申请权限通过，sdk初始化基本配置，  2sdk配置初始化
    /**
     * Becomes 1 after the first sdkinit call, so the base setup below runs only once even if
     * sdkinit is called again.
     */
    private int sdkInitState = 0; // sdk基础配置 0初始化状态   1初始化基础配置通过
    /**
     * Is set to 2 when the server replies, whether or not the reply was a success. So the "no
     * init" checks only block calls made before that reply.
     */
    private int smallState = 0; // 游戏配置   0初始化状态   1请求中    2请求完成

    private void showLog(String msg) {
        SmallLog.show("BnSmallController", msg);
    }

    /**
     * This must run before sdkinit, because sdkinit picks which channel, analytics and push
     * services to start from sdkType. It is fixed at 0 here, so the type 1 and type 2 branches
     * further down are reached only if sdkType is set some other way.
     */
    public void initSdkType() {
        // 目前先写死
        sdkType = 0;
        BnSmallManager.getInstance().setSdkType(sdkType);
        showLog("init sdk type " + sdkType);
    }

    /**
     * This is synchronized so two calls cannot both see state 0 and run a setup step twice. It can
     * be called more than once: the first call does the base setup, and each call retries the
     * permission-gated setup until it has run once. For example, on API 23 or above with no
     * permission recorded, the first call leaves sdkPreState at 0. After onRequestRunPermission
     * succeeds, the next call runs the second block and sets it to 2.
     */
    public synchronized void sdkinit(Context context) {
        showLog("sdk init " + sdkType + sdkInitState + sdkPreState);
        if (sdkInitState == 0) {
            showLog("sdk init base configure");
            // 初始化吐丝
            ToastUtils.init(context.getApplicationContext());
            // 初始化设备信息
            DeviceInfoManager.init(context);
            // 初始化sp
            SharePreUtils.init(context.getApplicationContext());
            // 崩溃监控
            BuglyUtils.init(context.getApplicationContext());
            // 本地预处理
            BnSmallManager.getInstance().setDataFromManifest(context);

            // 初始化渠道
            if (sdkType == 0) {
                // Only type 0 starts the channel SDK here. Later, afterInitData and the lifecycle
                // hooks call BnChannelAdapter for that same type.
                BnChannelSdkManager.getInstance().init();
            }

            // This is set before the type 2 block, so if one of those init calls throws, the base
            // setup is not retried on the next call.
            sdkInitState = 1;
            if (sdkType == 2) {
                // For type 2 the context must be an Activity, or this cast (and the one for push)
                // throws a ClassCastException.
                BuyModel.getInstance().init((Activity) context);
                // 初始化统计
                GoogleAnalytics.getInstance().init(context);
                FacebookAnalytics.getInstance().init(context);
                // 初始化消息推送
                FirebaseMessagManager.getInstance().init((Activity) context);

                // This waits 5000 ms on the main looper before querying stored orders and the user
                // record, so it runs after start-up work instead of during it. The user record
                // result is ignored.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GooglePlayManager.getInstance().queryOrderList();
                        MainModel model = new MainModel();
                        model.getUserRecordInfo(new MainModel.GetUserRecordInfoCallBack() {
                            @Override
                            public void result(int code, String msg, JSONObject data) {
                            }
                        });
                    }
                }, 5000);
            }
        }
        // settingPre may raise sdkPreState from 0 to 1 in this same call, so the block below can
        // run right away when no runtime permission is needed.
        settingPre();
        if (sdkPreState == 1) {
            showLog("sdk init pre configure");
            // Runs once, the first time the state is 1. It is set to 2 at the end, so later calls
            // skip this block.
            BnSmallManager.getInstance().init(context);
            BuglyUtils.setUid();
            // 初始化分段消息
            BnQueueFileManager.getInstance().init();
            // 正式开始预处理
            BnPerCacheManager.getInstance().init();
            // 处理一波首次相关
            BnSmallManager.getInstance().getFirstTime();

            sdkPreState = 2;
        }
    }

    /**
     * 初始化预备状态判断
     */
    private void settingPre() {
        // Only the 0 state is checked. Once permission is granted or setup has run, the stored
        // permission flag is not read again.
        if (sdkPreState != 0) {
            return;
        }
        // 6.0系统一下无权限问题
        if (Build.VERSION.SDK_INT < 23) {
            // Before API 23 there are no runtime permissions, so the SDK counts as ready without
            // asking.
            sdkPreState = 1;
            return;
        }
        // 6.0以上权限判断
        // 上次已申请过SDK所需要权限
        if (PermissionManager.getInstance().isRequestSdkPermission()) {
            // If the flag is not set, the state stays 0 until onRequestRunPermission reports
            // success.
            sdkPreState = 1;
        }
    }

    /**
     * 初始化子sdk
     */
    public void initFunctionSDK() {
        // Called from afterInitData after each server init reply, whether it succeeded or not. The
        // statistics SDK gets the current Unix time as its start time.
        showLog("init child sdk function");
        // 统计
        StatisticsSdk.getInstance().init(TimeUtil.unixTime());
        BnAdSDK.getInstance().init();
        // 分享初始化
        BnShareSdk.getInstance().init();
        // 广告统计
        BnStatisticsAdSDK.getInstance().init(BnSmallManager.getInstance().getContext());
    }

    /**
     * 申请权限
     *
     * @param permissions
     * @param iCallBack
     */
    public void onRequestRunPermission(Activity activity, List<String> permissions, final ICallBack iCallBack) {
        showLog("sdk onRequestRunPermission");
        // The wrapped callback records permission success before passing the result on unchanged.
        // It only moves 0 to 1; the setup that goes with state 1 waits for the next sdkinit call.
        PermissionManager.getInstance().onRequestRunPermission(activity, permissions, new ICallBack() {
            @Override
            public void result(int code, JSONObject jsonObj) {
                if (code == Constant.CODE_SUCCESS) {
                    // 权限申请通过
                    showLog("sdk request permission success " + sdkPreState);
                    if (sdkPreState == 0) {
                        sdkPreState = 1;
                    }
                }
                // The caller's callback always gets the original code and JSON, whatever the
                // permission result was.
                iCallBack.result(code, jsonObj);
            }
        });
    }

    /**
     * 整合msg 消息
     *
     * @param msg
     * @return
     */
    public JSONObject setMsgToData(String msg) {
        // Makes a new object that holds only "msg", or an empty object if msg is null or empty.
        return setMsgToData(null, msg);
    }

    /**
     * 整合msg 消息
     *
     * @param jsonObj
     * @param msg
     * @return
     */
    public JSONObject setMsgToData(JSONObject jsonObj, String msg) {
        // If jsonObj is given, it is changed in place and returned, so any "msg" key it already
        // has is overwritten. An empty msg leaves the object as it is.
        try {
            if (jsonObj == null) {
                jsonObj = new JSONObject();
            }
            if (!TextUtils.isEmpty(msg)) {
                jsonObj.put("msg", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * 初始化
     *
     * @param initCallBack
     */
    public void initData(final ICallBack initCallBack) {
        // With no callback, nothing happens and the state stays the same, so a later call with a
        // callback can still start init.
        if (initCallBack == null) {
            return;
        }
        // Init needs at least permission readiness (state 1 or 2). Calling sdkinit after
        // permission is granted is what runs the pre-configuration.
        if (sdkPreState == 0) {
            // 未授权
            showLog("init error , no request permission");
            initCallBack.result(Constant.CODE_ERROR, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_apply_permission)));
            return;
        }
        // Any value other than 0 means init is running or done, so a second call gets the "do not
        // repeat" message and starts no second request.
        if (smallState != 0) {
            showLog("init error , no request permission");
            initCallBack.result(Constant.CODE_ERROR, setMsgToData(UIManager.getText(BnR.string.bn_tips_donot_repeat_init)));
            return;
        }
        // Set before the async work starts, so a repeat call made while waiting for the server is
        // also rejected.
        smallState = 1;
        // Other types first load device identifier data through BnMiitHelper and ignore its result
        // code. The server request then runs inside that callback. Type 2 skips this step.
        if (sdkType != 2) {
            BnMiitHelper.getInstance().init(BnSmallManager.getInstance().getApplicationContext());
            BnMiitHelper.getInstance().getData(BnSmallManager.getInstance().getApplicationContext(), new BnMiitHelper.OnMiitCallBack() {
                @Override
                public void result(int code) {
                    BnSmallController.this.requestInitData(initCallBack);
                }
            });
        } else {
            requestInitData(initCallBack);
        }
    }

    /**
     * 执行初始化
     *
     * @param initCallBack 初始化是否成功的回调
     */
    private void requestInitData(final ICallBack initCallBack) {
        showLog("request init data from service");
        MainModel model = new MainModel();
        model.init(new MainModel.InitCallBack() {
            @Override
            public void result(int code, String msg, InitEntity entity) {
                showLog("init data result " + code + " " + msg);
                // This marks init as finished for the ad and share checks, even when code is an
                // error.
                smallState = 2;
                // 初始化数据判定
                final InitEntity reultData = BnDataManager.judgeInitData(entity);
                // 数据本地缓存
                BnDataManager.saveInitData(reultData);
                try {
                    // 弹出更新提示框
                    if (reultData != null && reultData.getUpdate() != null) {
                        InitEntity.Update updateBean = reultData.getUpdate();
                        // Only state "1" means an update is needed. Any other state, a missing
                        // update block, or an exception here moves straight on to afterInitData
                        // below.
                        if ("1".equals(updateBean.getState())) {
                            // 需要更新，回调里展示
                            // 弹出更新提示框
                            BnSdkManager.update(updateBean.getUpdate_type(), updateBean.getMsg(), updateBean.getLink(), new OnUpdateListener() {
                                @Override
                                public void result() {
                                    // When an update is shown, the rest of init waits until the
                                    // update listener fires. If it never fires, the caller never
                                    // gets the init callback.
                                    BnSmallController.this.afterInitData(code, msg, reultData, initCallBack);
                                }
                            });
                            // This return stops afterInitData from also running below, which would
                            // otherwise make init run twice.
                            return;
                        }
                    }
                } catch (Exception e) {
                    showLog("show update dialog error, " + e.getMessage());
                    e.printStackTrace();
                }

                // The code and msg from the server are passed on, so afterInitData still sends
                // failures to the caller.
                BnSmallController.this.afterInitData(code, msg, reultData, initCallBack);
            }
        });
    }

    /**
     * 初始化数据之后：子sdk、渠道、实名认证，更新提示之后也要执行
     */
    private void afterInitData(final int code, final String msg, final InitEntity reultData, final ICallBack initCallBack) {
        // 执行子sdk初始化
        BnSmallController.this.initFunctionSDK();

        // On success the caller's callback waits until the channel has finished starting, for type
        // 0. For other types it is called at once. Failures always report CODE_ERROR.
        if (code == Constant.CODE_SUCCESS) {
            showLog("get init data success");
            if (sdkType == 0) {
                BnChannelAdapter.getInstance().init(new QDCallBack() {
                    @Override
                    public void cannelResult(int code, JSONObject jsonObject) {
                        // The channel's own result code is ignored; init is reported as a success
                        // once the channel replies.
                        getInitCallback(Constant.CODE_SUCCESS, msg, reultData, initCallBack);

                        // 在执行完渠道初始化后，开始判定是否需要实名制
                        Context context = BnSmallManager.getInstance().getContext();
                        // Real-name checks need an Activity as the current context and init data.
                        // Otherwise they are skipped quietly.
                        if (context instanceof Activity && reultData != null) {
                            BnVerifyName.getInstance().init(reultData.getReal_name());
                            BnVerifyName.getInstance().startVerifyName((Activity) context, new BnVerifyNameImpl.OnVerifyNameListener() {
                                @Override
                                public void onResult(int code, String msg) {
                                    // Only VN_CLOSE acts. The SDK is shut down first, and the
                                    // process is ended 500 ms later so exit() can finish. The
                                    // Handler is tied to the looper of the thread that runs this
                                    // callback.
                                    if (code == Constant.VN_CLOSE) {
                                        // 退出
                                        BnSmallController.this.exit();
                                        // 关闭进程
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                System.exit(0);
                                            }
                                        }, 500);
                                    }
                                }

                                @Override
                                public void onStart() {
                                }
                            });
                        }
                    }
                });
            } else {
                getInitCallback(Constant.CODE_SUCCESS, msg, reultData, initCallBack);
            }
        } else {
            showLog("get init data error " + code);
            getInitCallback(Constant.CODE_ERROR, msg, reultData, initCallBack);
        }
        // 初始化完成补发
        BnSmallController.this.afterInit();
    }

    /**
     * 初始化回调
     *
     * @param code         初始化是否成功的回调
     * @param msg
     * @param reultData
     * @param initCallBack
     */
    private void getInitCallback(int code, String msg, InitEntity reultData, ICallBack initCallBack) {
        JSONObject jsonObj = new JSONObject();
        try {
            // A success with no data still reports CODE_SUCCESS, but the message is replaced with
            // the "init data error" text so the caller can tell.
            if (code == Constant.CODE_SUCCESS) {
                if (reultData == null) {
                    msg = UIManager.getText(BnR.string.bn_tips_init_fail_data_error);
                }
            }
            // A null msg is not stored, because org.json removes a key when put is given null.
            jsonObj.put("msg", msg);
            // 后台时长
            jsonObj.put("offline_time", "" + (reultData != null ? StatisticsSdk.getInstance().getLeaveTime(reultData.getTime()) : StatisticsSdk.getInstance().getLeaveTime(null)));
            // uid
            jsonObj.put("uid", BnSmallManager.getInstance().getUid());
            // 是否pad
            jsonObj.put("is_pad", BnSmallManager.getInstance().getIsPad());
            // appid
            jsonObj.put("app_id", BnSmallManager.getInstance().getAppId());
        } catch (Exception e) {
            showLog("setting init result jsonObj error " + e.getMessage());
            e.printStackTrace();
        }
        // Called even if filling the JSON failed part way, so the caller always gets a reply with
        // whatever fields were set.
        initCallBack.result(code, jsonObj);
    }

    /**
     * 初始化完成后的处理
     */
    private void afterInit() {
        // 统计上报开始
        StatisticsSdk.getInstance().leaveStart();
        // 补充
        BnPaySdk.getInstance().repairOrderFromInit();
    }

    /**
     * Needs smallState 2, which means the server init reply has arrived. Both success and failure
     * replies are turned into the same JSON shape for the caller; only the fields filled in
     * differ.
     */
    public void loadingAd(final String adPosId, final HashMap<String, Object> adMap, final ICallBack iCallBack) {
        showLog("loading ad");
        // An early call gets an error through the same builder as a load failure, so the caller
        // still gets ad_id and extra back.
        if (smallState != 2) {
            showLog("loading AD error, no init ");
            getErrorResultFromLoadingAd(adPosId, adMap, Constant.CODE_ERROR, UIManager.getText(BnR.string.bn_tips_no_init), iCallBack);
            return;
        }
        // The first argument is 0. What this value selects inside BnAdSDK is not shown here.
        BnAdSDK.getInstance().loadAd(0, adPosId, adMap, new BnShowAdCallBack() {
            @Override
            public void result(BnAdV2Entity adEntity, int code, String msg) {
                getSuccessResultFromLoadingAd(adEntity, code, msg, iCallBack);
            }

            @Override
            public void fail(String adId, HashMap<String, Object> paramsMap, int code, String msg) {
                getErrorResultFromLoadingAd(adId, paramsMap, code, msg, iCallBack);
            }
        });
    }

    private void getSuccessResultFromLoadingAd(BnAdV2Entity adEntity, int code, String msg, ICallBack showAdResultCallBack) {
        showLog("get load ad result code:" + code + " message:" + msg);
        String extra = null;
        String adId = null;
        String adType = null;
        String loadingId = null;
        String floatPic = null;
        BnInfoflowAd bnInfoflowAd = null;
        try {
            // Each field stays null when the entity or its sub-object is missing, and null values
            // are left out of the JSON below.
            if (adEntity != null) {
                extra = adEntity.getExtra();
                adId = adEntity.getAdpos_id();
                if (adEntity.getAdData() != null) {
                    // The numeric ad type is turned into a string by joining it with an empty
                    // string.
                    adType = adEntity.getAdData().getType() + "";
                }
                if (adEntity.getAdLoadingResult() != null) {
                    loadingId = adEntity.getAdLoadingResult().getLoadingId();
                    floatPic = adEntity.getAdLoadingResult().getFloatPic();
                }
                if (adEntity.getBnInfoflowAd() != null) {
                    bnInfoflowAd = adEntity.getBnInfoflowAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("msg", msg);
            jsonObj.put("ad_type", adType);
            jsonObj.put("ad_id", adId);
            jsonObj.put("extra", extra);
            jsonObj.put("loading_id", loadingId);
            jsonObj.put("float_pic", floatPic);
            // The info-flow object is stored as a Java object, not as a nested JSONObject, so only
            // an in-process reader can use it directly.
            jsonObj.put("info_flow", bnInfoflowAd);
        } catch (Exception e) {
            showLog("get bnAdEntity data to jsonObj result error " + e.getMessage());
            e.printStackTrace();
        }
        showLog("get load ad result data:" + jsonObj.toString());
        showAdResultCallBack.result(code, jsonObj);
    }

    /**
     * Takes "extra" out of the request map so failures echo it back to the caller. If the value is
     * not a String, the cast throws, the exception is caught, and extra stays null.
     */
    private void getErrorResultFromLoadingAd(String adPosId, HashMap<String, Object> adMap, int code, String msg, ICallBack showAdResultCallBack) {
        String extra = null;
        try {
            if (adMap != null && adMap.containsKey("extra")) {
                extra = (String) adMap.get("extra");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getErrorResultFromLoadingAd(adPosId, extra, code, msg, showAdResultCallBack);
    }

    /**
     * Failure results only ever hold msg, ad_id and extra. Keys whose values are null are left
     * out.
     */
    private void getErrorResultFromLoadingAd(String adId, String extra, int code, String msg, ICallBack showAdResultCallBack) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("msg", msg);
            jsonObj.put("ad_id", adId);
            jsonObj.put("extra", extra);
        } catch (Exception e) {
            showLog("get bnAdEntity data to jsonObj result error " + e.getMessage());
            e.printStackTrace();
        }
        showLog("get load ad result data:" + jsonObj.toString());
        showAdResultCallBack.result(code, jsonObj);
    }

    /**
     * 展示广告
     *
     * @param adId
     * @param iCallBack
     */
    public void showAd(String adId, HashMap<String, Object> adMap, final ICallBack iCallBack) {
        // Unlike loadingAd, a missing callback is not checked here, and an early call returns only
        // the msg field.
        if (smallState != 2) {
            showLog("show AD error, no init ");
            iCallBack.result(Constant.CODE_ERROR, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_init)));
            return;
        }
        // Shows an ad that was already loaded and cached. A failure uses the load-failure builder,
        // so both paths return the same error shape.
        BnAdSDK.getInstance().showAdFromCache(adId, adMap, new BnShowAdCallBack() {
            @Override
            public void result(BnAdV2Entity adEntity, int code, String msg) {
                showLog("show ad result");
                getSuccessResutFromShowAd(adEntity, code, msg, iCallBack);
            }

            @Override
            public void fail(String adId, HashMap<String, Object> paramsMap, int code, String msg) {
                showLog("show ad fail " + msg);
                getErrorResultFromLoadingAd(adId, paramsMap, code, msg, iCallBack);
            }
        });
    }

    /**
     * Same as the load result, but without loading_id, float_pic and info_flow.
     */
    private void getSuccessResutFromShowAd(BnAdV2Entity adEntity, int code, String msg, ICallBack showAdResultCallBack) {
        String extra = null;
        String adId = null;
        String adType = null;
        try {
            if (adEntity != null) {
                extra = adEntity.getExtra();
                adId = adEntity.getAdpos_id();
                if (adEntity.getAdData() != null) {
                    adType = adEntity.getAdData().getType() + "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("msg", msg);
            jsonObj.put("ad_type", adType);
            jsonObj.put("ad_id", adId);
            jsonObj.put("extra", extra);
        } catch (Exception e) {
            showLog("get bnAdEntity data to jsonObj result error " + e.getMessage());
            e.printStackTrace();
        }
        showAdResultCallBack.result(code, jsonObj);
    }

    /**
     * 分享
     *
     * @param iCallBack
     */
    public void share(final String extra, final ICallBack iCallBack) {
        showLog("share");
        // Holds the caller's extra so every early error below can echo it. setMsgToData adds msg
        // to this same object.
        JSONObject resultJobj = new JSONObject();
        try {
            resultJobj.put("extra", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The order of checks matters: an unsupported type, then init not done, then missing init
        // data. Each check returns one error and stops.
        if (sdkType == 1) {
            showLog("bnAdSdk no share function");
            iCallBack.result(Constant.CODE_ERROR, setMsgToData(resultJobj, UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }
        if (smallState != 2) {
            showLog("no finish init, can not share");
            iCallBack.result(Constant.CODE_ERROR, setMsgToData(resultJobj, UIManager.getText(BnR.string.bn_tips_no_init)));
            return;
        }
        if (BnSmallManager.getInstance().getInitEntity() == null) {
            showLog("will open share view error, the initdata is null ");
            iCallBack.result(Constant.CODE_ERROR, setMsgToData(resultJobj, UIManager.getText(BnR.string.bn_tips_share_fail_data_error)));
            return;
        }

        // Type 2 shares only through the Facebook share manager, with no choice of target. The
        // caller's extra is not sent; the listener's own extra is returned instead.
        if (sdkType == 2) {
            showLog("start Facebook Share");
            FbShareManager.getInstance().onFacebookShare(new OnShareLitsener() {
                @Override
                public void result(String type, int code, String extra, String msg) {
                    try {
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("type", type);
                            jsonObj.put("msg", msg);
                            jsonObj.put("extra", extra);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        iCallBack.result(code, jsonObj);
                    } catch (Exception e) {
                        showLog("will open share view error " + e.getMessage());
                        e.printStackTrace();
                        // Only reached if the caller's callback throws. The callback can then be
                        // called a second time, with an error.
                        iCallBack.result(Constant.CODE_ERROR, BnSmallController.this.setMsgToData(resultJobj, UIManager.getText(BnR.string.bn_tips_share_fail_page_error)));
                    }
                }
            });
            return;
        }
        List<ShareViewEntity> shareList = getShareViewData();
        // An empty list means neither share app id is set in the init data, so there is no target
        // to offer.
        if (shareList.size() <= 0) {
            showLog("will open share view error, the share list size is 0 ");
            iCallBack.result(Constant.CODE_ERROR, setMsgToData(resultJobj, UIManager.getText(BnR.string.bn_tips_share_fail_data_error)));
            return;
        }
        showLog("will open share view");
        try {
            // 显示微信分享页面
            Activity activity = (Activity) BnSmallManager.getInstance().getContext();
            FragmentManager fragmentManager = activity.getFragmentManager();
            // 显示分发页面
            BnShareDialogFragment shareDialogFragment = new BnShareDialogFragment();
            // The dialog gets the caller's extra and the targets found above. It reports the
            // chosen target type and outcome through the listener.
            shareDialogFragment.setData(extra, shareList);
            shareDialogFragment.setOnShareLitsener(new OnShareLitsener() {
                @Override
                public void result(String type, int code, String extra, String msg) {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("type", type);
                        jsonObj.put("msg", msg);
                        jsonObj.put("extra", extra);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    iCallBack.result(code, jsonObj);
                }
            });
            shareDialogFragment.show(fragmentManager, "share");
        } catch (Exception e) {
            showLog("will open share view error " + e.getMessage());
            e.printStackTrace();
            iCallBack.result(Constant.CODE_ERROR, setMsgToData(resultJobj, UIManager.getText(BnR.string.bn_tips_share_fail_page_error)));
        }
    }

    /**
     * Called only after share has confirmed that the init entity is not null; otherwise
     * data.getWxshare_appid() would throw. Each configured app id adds two targets, so the list
     * has 0, 2 or 4 entries with types 0 to 3 in this order.
     */
    private List<ShareViewEntity> getShareViewData() {
        InitEntity data = BnSmallManager.getInstance().getInitEntity();
        List<ShareViewEntity> shareList = new ArrayList<>();
        if (!TextUtils.isEmpty(data.getWxshare_appid())) {
            ShareViewEntity share = new ShareViewEntity();
            share.name = "微信";
            share.type = 0;
            shareList.add(share);
            // 朋友圈
            ShareViewEntity share2 = new ShareViewEntity();
            share2.name = "微信朋友圈";
            share2.type = 1;
            shareList.add(share2);
        }
        if (!TextUtils.isEmpty(data.getQqshare_appid())) {
            ShareViewEntity share = new ShareViewEntity();
            share.name = "QQ";
            share.type = 2;
            shareList.add(share);
            // 空间
            ShareViewEntity share2 = new ShareViewEntity();
            share2.name = "QQZone";
            share2.type = 3;
            shareList.add(share2);
        }
        return shareList;
    }

    /**
     * The last vibrator used, kept so stopShake can cancel it. It is null when nothing has been
     * started since the last stop.
     */
    private Vibrator vibrator;

    /**
     * 震动
     *
     * @param milliseconds
     * @param vibrate_type
     */
    public void shake(int milliseconds, String vibrate_type) {
        // Type 1 does nothing and does not report back, because this method has no callback.
        if (sdkType == 1) {
            showLog("bnAdSdk no share function");
            return;
        }
        // -1 asks for the default length of 60 ms; any other value is used as given.
        if (milliseconds == -1) {
            milliseconds = 60;
        }
        try {
            // API 26 and above can set vibration strength. Type "1", "2" and "3" map to the weak,
            // medium and strong constants, and any other string keeps the system default strength.
            if (Build.VERSION.SDK_INT >= 26) {
                int amplitude = VibrationEffect.DEFAULT_AMPLITUDE;
                if ("1".equals(vibrate_type)) {
                    amplitude = Constant.VIBRATE_WEAK;
                } else if ("2".equals(vibrate_type)) {
                    amplitude = Constant.VIBRATE_JUST;
                } else if ("3".equals(vibrate_type)) {
                    amplitude = Constant.VIBRATE_STRONG;
                }
                VibrationEffect effect = VibrationEffect.createOneShot(milliseconds, amplitude);
                vibrator = (Vibrator) BnSmallManager.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(effect);
            } else {
                vibrator = (Vibrator) BnSmallManager.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
                // Before API 26 only the length can be set, so vibrate_type is ignored.
                vibrator.vibrate(milliseconds);
            }
        } catch (Exception e) {
            showLog("shake error, " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 停止震动
     */
    public void stopShake() {
        // Cancels and forgets the vibrator so a second call does nothing. It is also called when
        // the app goes to the background, on exit and on destroy.
        try {
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取网络状态
     *
     * @param context
     * @param iCallBack
     */
    public void sdkNetworkState(Context context, ICallBack iCallBack) {
        // Always reports CODE_SUCCESS. The result is in "state" as the string "1" when a network
        // is available and "0" when not. With a null callback the check still runs, but nothing is
        // reported.
        boolean isNetWork = DeviceUtils.isHaveNetwork(context.getApplicationContext());
        if (iCallBack != null) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("state", String.valueOf(isNetWork ? 1 : 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            iCallBack.result(Constant.CODE_SUCCESS, jsonObj);
        }
    }

    /**
     * 游戏数据上报
     *
     * @param map
     */
    public void uploadGame(HashMap<String, Object> map) {
        showLog("upload game data");
        // Sent with no state check, so it can be called before init finishes.
        StatisticsSdk.getInstance().uploadGame(map);
    }

    /**
     * 缓存游戏数据
     *
     * @param gameData
     * @param iCallBack
     */
    public void saveGameData(String gameData, final ICallBack iCallBack) {
        if (sdkType == 1) {
            showLog("bnAdSdk no share function");
            iCallBack.result(Constant.CODE_ERROR, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }
        // The cache manager's result code and message are passed through; the data it returns is
        // dropped.
        BnPerCacheManager.getInstance().saveGameData(gameData, new BnPerCacheManager.EditDataCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                iCallBack.result(code, BnSmallController.this.setMsgToData(msg));
            }
        });
    }

    /**
     * Returns the stored game data under "data" and the cache manager's message under "msg", using
     * its result code.
     */
    public void getGameData(final ICallBack iCallBack) {
        if (sdkType == 1) {
            showLog("bnAdSdk no share function");
            iCallBack.result(Constant.CODE_ERROR, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }
        BnPerCacheManager.getInstance().getGameData(new BnPerCacheManager.EditDataCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("msg", msg);
                    jsonObj.put("data", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iCallBack.result(code, jsonObj);
            }
        });
    }

    /**
     * 购买
     *
     * @param activity
     * @param payOrderInfo
     * @param iCallBack
     */
    public void buy(Activity activity, PayOrderInfo payOrderInfo, final ICallBack iCallBack) {
        // Reads the type from BnSmallManager rather than from this controller's field. Type 2
        // passes the caller's callback straight to BuyManager, so its result format comes from
        // there.
        if (BnSmallManager.getInstance().getSdkType() == 2) {
            BuyManager.getInstance().buy(activity, payOrderInfo, iCallBack);
        } else {
            showLog("pay start");
            BnPaySdk.getInstance().pay(payOrderInfo, new OnPayListener() {
                @Override
                public void result(int code, String msg, BnPayResultEntity bnPayResultEntity) {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("msg", msg);
                        // Order ids are added only for result code 2 with a result entity. Other
                        // codes return just msg.
                        if (code == 2 && bnPayResultEntity != null) {
                            jsonObj.put("pay_bn_oid", bnPayResultEntity.getC2());
                            jsonObj.put("pay_cp_oid", bnPayResultEntity.getXl());
                            jsonObj.put("pay_pid", bnPayResultEntity.getD9());
                        }
                    } catch (Exception e) {
                        showLog("pay error, joint result data error " + e.getMessage());
                        e.printStackTrace();
                    }
                    iCallBack.result(code, jsonObj);
                }
            });
        }
    }

    /**
     * 主动方式补发物品
     *
     * @param msg
     */
    public void sendProduct(final Activity activity, final String msg) {
        // The order is saved locally before the server call, so it can be retried if the request
        // fails or the app closes. A failed save is logged, and the server request still goes
        // ahead.
        showLog("will send product");
        // 数据库保存
        try {
            showLog("save data from send product");
            BnPayOrderService.insertAll(activity.getApplicationContext(), msg);
        } catch (Exception e) {
            showLog("send product save data error " + e.getMessage());
            e.printStackTrace();
        }

        // 请求服务器，补发处理
        BnPayModel bnPayModel = new BnPayModel();
        bnPayModel.updateOrder(msg, new BnPayModel.OnSendProductCallBack() {
            @Override
            public void result(int code, String msg, String order) {
                showLog("send product result " + code + " " + msg);
                // On code 1 only, the order id returned by the server is removed from the local
                // store. Any other code leaves the saved order for a later repair pass.
                if (code == 1) {
                    // 成功后执行删除操作
                    try {
                        List<String> orderList = new ArrayList<>();
                        orderList.add(order);
                        BnPayOrderService.deleteOrder(activity, orderList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 修复订单后的回调
     *
     * @param listener
     */
    public void setOnRepairListener(OnRepairOrderListener listener) {
        // Despite the setter name, this starts a repair pass right away, and the listener receives
        // its results.
        BnPaySdk.getInstance().repairOrder(listener);
    }

    @Override
    public void goAppToHome() {
        // Any vibration is stopped before the background handling in the superclass runs.
        stopShake();
        super.goAppToHome();
    }

    /**
     * 获取时间
     *
     * @param iCallBack
     */
    public void getServiceTime(final ICallBack iCallBack) {
        if (iCallBack == null) {
            return;
        }
        // Type 1 has no server time. A null callback returns earlier, before any request.
        if (sdkType == 1) {
            showLog("bnAdSdk no share function");
            iCallBack.result(Constant.CODE_ERROR, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }
        MainModel model = new MainModel();
        model.getServiceTime(new MainModel.GetServiceCaallBack() {
            @Override
            public void result(int code, String msg, ServiceTimeEntity bean) {
                showLog("getServiceTime result " + code + " " + msg);
                JSONObject jsonObject = new JSONObject();
                // Only a success with a non-empty time is decoded: Base64 first, then RC4 with the
                // secret held by BnSmallManager. Any other case falls through to an empty "time".
                if (code == Constant.CODE_SUCCESS && !TextUtils.isEmpty(bean.getService_time())) {
                    String time = bean.getService_time();

                    try {
                        String decodeTime = RC4.decry_RC4(Base64.decode(time, Base64.DEFAULT), BnSmallManager.getInstance().getSecret());
                        if (!TextUtils.isEmpty(decodeTime)) {
                            try {
                                jsonObject.put("time", decodeTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The server's code and msg are returned next to the decoded time;
                            // this return skips the fallback below.
                            iCallBack.result(code, setMsgToData(jsonObject, msg));
                            return;
                        }
                    } catch (Exception e) {
                        showLog("getServiceTime decode error " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                try {
                    // A failed decode still returns the server's code, possibly a success, with
                    // "time" set to an empty string. The caller should check time as well as the
                    // code.
                    jsonObject.put("time", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iCallBack.result(code, setMsgToData(jsonObject, msg));
            }
        });
    }

    /**
     * 退出操作统一
     *
     * @param activity
     * @param iCallBack
     */
    public void exit(final Context activity, final ICallBack iCallBack) {
        showLog("sdk exit");
        try {
            // Confirming runs exit() and then calls back with success and null data. Choosing to
            // continue closes the dialog without calling back at all.
            new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK).setTitle(UIManager.getText(BnR.string.bn_system_hint))
                    .setMessage(UIManager.getText(BnR.string.bn_sure_exit_game))
                    .setPositiveButton(UIManager.getText(BnR.string.bn_exit_game), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            BnSmallController.this.exit();
                            // 直接退出
                            iCallBack.result(Constant.CODE_SUCCESS, null);
                        }
                    }).setNegativeButton(UIManager.getText(BnR.string.bn_continue_game), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            }).show();
        } catch (Exception e) {
            showLog("exitgame error: " + e.getMessage());
            e.printStackTrace();
            // If the dialog cannot be built or shown, for example with an unsuitable context, the
            // app exits at once as if the user had confirmed.
            BnSmallController.this.exit();
            // 直接退出
            iCallBack.result(Constant.CODE_SUCCESS, null);
        }
    }

    /**
     * 退出
     */
    @Override
    public void exit() {
        showLog("exit");
        // Stops vibration and ends away-time tracking before the superclass exit runs. The same
        // order is used in onDestroy.
        stopShake();
        StatisticsSdk.getInstance().leaveEnd();
        super.exit();
    }

    public void onCreate(Activity activity) {
        BnChannelAdapter.getInstance().onCreate(activity);
    }

    public void onStart(Activity activity) {
        BnChannelAdapter.getInstance().onStart(activity);
        // Both adapters get each lifecycle event in the same order: channel first, then ad
        // statistics.
        BnStatisticsAdSDK.getInstance().onStart(activity);
    }

    public void onRestart(Activity activity) {
        BnChannelAdapter.getInstance().onRestart(activity);
    }

    /**
     * 权限管理
     *
     * @param activity
     */
    public void permissionResume(Activity activity) {
        try {
            PermissionManager.getInstance().onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onResume(Activity activity) {
        // Permission handling runs on every resume, before any state checks.
        permissionResume(activity);
        // 页面的切换会触发这里的执行，添加判断条件：服务器数据初始化已开始
        if (smallState > 0) {
            // 判断是否处于后台切到前台状态，结合上面的判定，第一次进入游戏，这里不会执行
            if (isBackground() && SdkUtils.isAppOnForeground(activity)) {
                setBackground(false);
                backAppFromHome();
            }
            if (sdkType == 0) {
                // For type 0, a finished trip to the WeChat share screen is handled on return.
                backWxsendMessage();
            }
        }
        BnChannelAdapter.getInstance().onResume(activity);
        BnStatisticsAdSDK.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        BnChannelAdapter.getInstance().onPause(activity);
        BnStatisticsAdSDK.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        // 页面的切换会触发这里的执行，添加判断条件：服务器数据初始化已开始
        if (smallState > 0) {
            // The app is marked as backgrounded only when no part of it is in the foreground
            // anymore. Moving between the app's own screens does not trigger this.
            if (!SdkUtils.isAppOnForeground(activity)) {
                setBackground(true);
                goAppToHome();
            }
            // A pending WeChat share is recorded as the app leaves, so that onResume can finish it
            // with backWxsendMessage.
            if (sdkType == 0 && WxShareHelper.getInstance().getIsToWx()) {
                toWxsendMessage();
            }
        }
        BnChannelAdapter.getInstance().onStop(activity);
        BnStatisticsAdSDK.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        showLog("onDestroy");
        stopShake();
        // Tracking is ended here as well as in exit(), because the activity can be destroyed
        // without exit() being called.
        StatisticsSdk.getInstance().leaveEnd();
        super.onDestroy();
        BnChannelAdapter.getInstance().onDestroy(activity);
        BnStatisticsAdSDK.getInstance().onDestroy(activity);
    }

    /**
     * The callback interfaces below pass raw codes and strings instead of JSON. The methods in
     * this class all use ICallBack instead.
     */
    public interface GetDataCallBack {
        void result(int code, String msg, String bitData);
    }

    public interface SaveDataCallBack {
        void result(int code, String msg);
    }

    public interface GetServiceTimeCallBack {
        void result(int code, String msg, String bitDataTime);
    }

    public interface InitCallBack {
        void result(int code, String msg);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        BnChannelAdapter.getInstance().onNewIntent(activity, intent);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        BnChannelAdapter.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 分享结果
        BnShareSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        BnChannelAdapter.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The permission manager sees each result before the channel does. It then replies to the
        // callback given to onRequestRunPermission, which in turn updates sdkPreState.
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        BnChannelAdapter.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Records a WeChat share step as the app leaves; called from onStop for type 0 when a share is
     * in progress.
     */
    public void toWxsendMessage() {
        BnShareSdk.getInstance().toWxsendMessage();
    }

    /**
     * Finishes a WeChat share step when the app returns to the front; called from onResume for
     * type 0.
     */
    public void backWxsendMessage() {
        BnShareSdk.getInstance().backWxsendMessage();
    }
}
