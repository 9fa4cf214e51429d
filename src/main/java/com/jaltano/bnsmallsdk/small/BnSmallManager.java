package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BuildConfig;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Holds what the SDK knows at run time: the game's contexts and params, the host's manifest
 * settings, the user of the init answer and the init data itself.
 */
public class BnSmallManager {

    private static volatile BnSmallManager bnSmallManager;

    private Context context;
    private Context applicationContext;
    private Context sadContext;
    private Context ladContext;
    private Context payContexy;

    private HashMap<String, Object> gameParams;

    private String appId;
    private String secret;
    private String junhaiChannel;

    private String uid;
    private int isPad;
    private int sdkType;
    private InitEntity initEntity;

    private Boolean firstTime;
    private JSONObject qdConfig;

    private BnSmallManager() {
    }

    public static BnSmallManager getInstance() {
        if (bnSmallManager == null) {
            synchronized (BnSmallManager.class) {
                if (bnSmallManager == null) {
                    bnSmallManager = new BnSmallManager();
                }
            }
        }
        return bnSmallManager;
    }

    private void showLog(String msg) {
        SmallLog.show("BnSmallManager", msg);
    }

    /**
     * The game's Activity; also gives UIManager its context so texts resolve without one.
     */
    public void setContext(Activity activity) {
        context = activity;
        if (activity != null) {
            applicationContext = activity.getApplicationContext();
            UIManager.init(activity);
        }
    }

    public Context getContext() {
        return context;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setSadContext(Activity activity) {
        sadContext = activity;
        UIManager.init(activity);
    }

    public Context getSadContext() {
        return sadContext;
    }

    public void setLadContext(Activity activity) {
        ladContext = activity;
        UIManager.init(activity);
    }

    public Context getLadContext() {
        return ladContext;
    }

    public void setPayContexy(Activity activity) {
        payContexy = activity;
        UIManager.init(activity);
    }

    public Context getPayContexy() {
        return payContexy;
    }

    public void setShareContext(Activity activity) {
        UIManager.init(activity);
    }

    /**
     * The params the game passes to init (keys of BN_Constant, such as gameVersion).
     */
    public void setGameParams(HashMap<String, Object> params) {
        gameParams = params;
    }

    /**
     * Keeps the application context (the first sdkinit comes here, also when only the permissions
     * were asked for) and reads the host app's meta-data: app id, secret, channel and log level.
     * Values may be numbers or strings in the Bundle.
     */
    public void setDataFromManifest(Context ctx) {
        applicationContext = ctx.getApplicationContext();
        UIManager.init(ctx);
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                showLog("manifest has no meta-data");
                return;
            }
            appId = getMetaValue(metaData, Constant.MF_APPID);
            secret = getMetaValue(metaData, Constant.BN_SMALL_SECRET);
            junhaiChannel = getMetaValue(metaData, Constant.MF_JH_CHANNEL);
            String logLevel = getMetaValue(metaData, Constant.BN_SMALL_LOG_LEVEL);
            if (!TextUtils.isEmpty(logLevel)) {
                SmallLog.setLevel(Integer.parseInt(logLevel.trim()));
            }
            showLog("manifest app id " + appId + " channel " + junhaiChannel);
        } catch (Exception e) {
            showLog("read manifest meta-data error " + e.getMessage());
            e.printStackTrace();
        }
    }

    private String getMetaValue(Bundle metaData, String key) {
        Object value = metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Runs once the permissions are granted: restores the uid of an earlier start.
     */
    public void init(Context ctx) {
        if (TextUtils.isEmpty(uid)) {
            uid = SharePreUtils.getString(Constant.BN_SMALL_UID, "");
        }
        showLog("init, saved uid " + uid);
    }

    /**
     * Whether this is the app's first start with the SDK; the first call records the start.
     */
    public boolean getFirstTime() {
        if (firstTime == null) {
            firstTime = TextUtils.isEmpty(SharePreUtils.getString(Constant.BN_FILE_KEY_ISSIGNUP, ""));
            if (firstTime) {
                SharePreUtils.putString(Constant.BN_FILE_KEY_ISSIGNUP, "1");
            }
            showLog("first time " + firstTime);
        }
        return firstTime;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }

    public String getJunhaiChannel() {
        return junhaiChannel;
    }

    /**
     * The user of the init answer; kept in preferences so a later start knows it before init.
     */
    public void setUid(String uid) {
        this.uid = uid;
        SharePreUtils.putString(Constant.BN_SMALL_UID, uid);
    }

    public String getUid() {
        return uid;
    }

    public void setIsPad(int isPad) {
        this.isPad = isPad;
    }

    public int getIsPad() {
        return isPad;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public int getSdkType() {
        return sdkType;
    }

    public void setInitEntity(InitEntity entity) {
        initEntity = entity;
    }

    public InitEntity getInitEntity() {
        return initEntity;
    }

    public String getSdkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The game version the game passed to init, else the host app's versionName.
     */
    public String getGameVersion() {
        if (gameParams != null && gameParams.get(BN_Constant.GAME_VERSION) != null) {
            return String.valueOf(gameParams.get(BN_Constant.GAME_VERSION));
        }
        try {
            String versionName = applicationContext.getPackageManager()
                    .getPackageInfo(applicationContext.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            showLog("get game version error " + e.getMessage());
            return "";
        }
    }

    /**
     * A value of the optional asset config (Constant.PATH_bn_config); "" when absent.
     */
    public String getQdConfigData(String key) {
        if (qdConfig == null) {
            qdConfig = readQdConfig();
        }
        return qdConfig.optString(key, "");
    }

    private JSONObject readQdConfig() {
        try (InputStream in = applicationContext.getAssets().open(Constant.PATH_bn_config)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            showLog("no config " + Constant.PATH_bn_config + " " + e.getMessage());
            return new JSONObject();
        }
    }
}
