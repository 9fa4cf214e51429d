package com.jaltano.bnsmallsdk.statistics;

import android.text.TextUtils;

import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.ad.entity.BnAdDailyV2Entity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Statistics of the SDK: the player's time away (kept across starts) and the entries of the
 * ad actions and the game's reports. Each entry is a JSON object added to BnQueueFileManager under
 * a new unique cid; StatisticsModel.uploadCache sends it to the daily-stats host.
 */
public class StatisticsSdk {

    private static volatile StatisticsSdk statisticsSdk;

    /**
     * Local unix seconds when init ran, the start of this session ("dur" of the entries).
     */
    private long startTime;
    /**
     * Leave time saved by the last leaveEnd, read once by init (0 none).
     */
    private long lastLeaveTime = -1;
    /**
     * Server clock minus local clock, learnt from the init answer. Leave times are kept on the
     * server's clock so that a wrong device clock does not change the time away.
     */
    private long timeOffset = 0;
    /**
     * True between leaveStart and leaveEnd: the player is in the game.
     */
    private boolean isOnline = false;

    public static StatisticsSdk getInstance() {
        if (statisticsSdk == null) {
            synchronized (StatisticsSdk.class) {
                if (statisticsSdk == null) {
                    statisticsSdk = new StatisticsSdk();
                }
            }
        }
        return statisticsSdk;
    }

    private void showLog(String msg) {
        SmallLog.show("StatisticsSdk", msg);
    }

    /**
     * Starts the statistics of this session.
     *
     * @param unixTime local unix seconds now
     */
    public synchronized void init(long unixTime) {
        showLog("init " + unixTime);
        startTime = unixTime;
        if (lastLeaveTime < 0) {
            lastLeaveTime = readLeaveTime();
        }
    }

    /**
     * Seconds since the player last left the game (leaveEnd), or 0 when not known.
     *
     * @param serverTime unix seconds of the server (InitEntity.getTime()); null or unreadable
     *                   uses the local clock
     */
    public synchronized long getLeaveTime(String serverTime) {
        long now = TimeUtil.unixTime();
        if (!TextUtils.isEmpty(serverTime)) {
            try {
                long server = Long.parseLong(serverTime.trim());
                timeOffset = server - now;
                now = server;
            } catch (NumberFormatException e) {
                showLog("server time is not a number " + serverTime);
            }
        }
        long leave = lastLeaveTime >= 0 ? lastLeaveTime : readLeaveTime();
        showLog("get leave time, now " + now + " leave " + leave);
        if (leave <= 0 || now <= leave) {
            return 0;
        }
        return now - leave;
    }

    /**
     * The player is in the game (init done, or back from the background): no leave time is
     * pending while the game runs.
     */
    public synchronized void leaveStart() {
        showLog("leave start");
        isOnline = true;
        SharePreUtils.putLong(Constant.LEAVE_TIME, 0);
    }

    /**
     * The player leaves the game (exit, destroy or background): the time is kept for the next
     * getLeaveTime.
     */
    public synchronized void leaveEnd() {
        if (!isOnline) {
            return;
        }
        isOnline = false;
        long leave = TimeUtil.unixTime() + timeOffset;
        showLog("leave end " + leave);
        SharePreUtils.putLong(Constant.LEAVE_TIME, leave);
        lastLeaveTime = leave;
    }

    private long readLeaveTime() {
        return SharePreUtils.getLong(Constant.LEAVE_TIME, 0);
    }

    /**
     * Entry of one ad action.
     *
     * @param entity ad the action belongs to (null: no ad fields)
     * @param action "req", "load", "view", "click", "reward", "err" or "skip"
     * @param extra  details of the action (code, msg, verify, namd, amount), may be null
     */
    public void uploadAd(BnAdDailyV2Entity entity, String action, Map<String, String> extra) {
        showLog("upload ad action " + action);
        try {
            JSONObject json = commonEntry();
            json.put(Constant.UPLOAD_EVENT, Constant.UPLOAD_AD);
            json.put(Constant.ST, action);
            if (entity != null) {
                json.put(BN_Constant.ADPOS_ID, entity.adpos_id);
                json.put(Constant.UPLOAD_ADUNION, entity.adunion);
                json.put(Constant.UPLOAD_TYPE, entity.type);
                json.put(Constant.UPLOAD_ADUNIONAD, entity.adunionad);
            }
            JSONObject extraJson = new JSONObject();
            if (extra != null) {
                for (Map.Entry<String, String> item : extra.entrySet()) {
                    extraJson.put(item.getKey(), item.getValue());
                }
            }
            json.put(Constant.UPLOAD_EXTRA, extraJson);
            addEntry(json);
        } catch (Exception e) {
            showLog("upload ad error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Entry of an ad error that happened outside an ad's own actions (for example the ad list
     * request failing).
     *
     * @param type Constant.BNQD_UPLOAD_ERROR_LOGIC (11) or BNQD_UPLOAD_ERROR_HTTP (12)
     */
    public void uploadAdError(int type, String msg, BnAdDailyV2Entity entity) {
        Map<String, String> extra = new HashMap<>();
        extra.put(BN_Constant.CODE, String.valueOf(type));
        extra.put(BN_Constant.MESSAGE, msg);
        uploadAd(entity, Constant.ERR, extra);
    }

    /**
     * Entry of the game's own report (BN_Constant keys event, rn, rid, rl, state, extra), sent as
     * the game gave it.
     */
    public void uploadGame(HashMap<String, Object> map) {
        showLog("upload game " + map);
        if (map == null) {
            return;
        }
        try {
            JSONObject json = commonEntry();
            for (Map.Entry<String, Object> item : map.entrySet()) {
                if (item.getValue() != null) {
                    json.put(item.getKey(), String.valueOf(item.getValue()));
                }
            }
            addEntry(json);
        } catch (Exception e) {
            showLog("upload game error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Who and when: app, user, device, SDK and game versions, report time and the seconds since
     * init.
     */
    private JSONObject commonEntry() throws Exception {
        long now = TimeUtil.unixTime();
        JSONObject json = new JSONObject();
        json.put(BN_Constant.APPID, BnSmallManager.getInstance().getAppId());
        json.put(BN_Constant.UID, BnSmallManager.getInstance().getUid());
        json.put(Constant.DEVICE_ID, DeviceInfoManager.getInstance().getDeviceUUID());
        json.put(Constant.OS, DeviceInfoManager.getInstance().getOS());
        json.put(Constant.SKDV, BnSmallManager.getInstance().getSdkVersion());
        json.put(Constant.GV, BnSmallManager.getInstance().getGameVersion());
        json.put(Constant.UPLOAD_REPORT_TIME, now + timeOffset);
        json.put(Constant.UPLOAD_DUR, startTime > 0 ? now - startTime : 0);
        return json;
    }

    private void addEntry(JSONObject json) {
        String cid = UUID.randomUUID().toString().replace("-", "");
        BnQueueFileManager.getInstance().add(cid, json.toString());
    }
}
