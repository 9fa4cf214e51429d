/*
 * Holds pending statistics entries in memory, keyed by id, and keeps them across restarts by
 * writing them as JSON to a file on external storage. Two handler loops run after init(). One
 * writes the file about every three seconds when add() or delete() has changed the map. The other
 * uploads each entry about every 300 seconds and deletes those that succeed. init() must run on a
 * thread with a Looper, because both loops post to handlers bound to it.
 */
package com.jaltano.bnsmallsdk.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.statistics.StatisticsModel;

import java.util.HashMap;

public class BnQueueFileManager {

    /**
     * An entry stays until an upload callback reports success with a non-empty cid and that cid is
     * deleted.
     */
    private volatile HashMap<String, String> cacheDailys = new HashMap<>();
    private static volatile BnQueueFileManager bnQueueFileManager;
    private Runnable runnable;
    private Handler handler;
    private Handler uploadHandler;
    private Runnable uploadRunnable;
    /**
     * Counts one-second ticks of the save loop; a save check happens when it reaches 3.
     */
    private int timer = 0;
    /**
     * Number of add() and delete() calls since the last write; any non-zero value triggers the
     * next save.
     */
    private int beforeSaveTimes = 0;
    /**
     * Countdown in loop ticks to the next upload attempt; volatile because the upload loop reads
     * and resets it.
     */
    private volatile int uploadTimer = 300;
    /**
     * Time of the latest add(), compared against 120 in upload() to hold uploads while entries are
     * still arriving.
     */
    private long addTime = 0;

    private boolean isInit = false;

    public static BnQueueFileManager getInstance() {
        if (bnQueueFileManager == null) {
            synchronized (BnQueueFileManager.class) {
                if (bnQueueFileManager == null) {
                    bnQueueFileManager = new BnQueueFileManager();
                }
            }
        }
        return bnQueueFileManager;
    }

    public void init() {

        SmallLog.show("BnQueueFileManager", "BnQueueFileManager init");
        // Nothing happens until an app id is set, so an early call can be repeated later. After
        // success, further calls do nothing.
        if (!TextUtils.isEmpty(BnSmallManager.getInstance().getAppId()) && !isInit) {
            getNativeCache();
            loop();
            startUpload();
            isInit = true;
        }
    }

    private void startAction() {
    }

    public synchronized void add(String key, String value) {

        SmallLog.show("BnQueueFileManager", "will add data to cache " + key);
        // A null or empty key is refused, but a null value is stored as given.
        if (TextUtils.isEmpty(key)) {
            SmallLog.show("BnQueueFileManager", "add data to cache error, key is null");
            return;
        }

        startAction();
        cacheDailys.put(key, value);
        // Each add moves back the next upload: an upload tick within 120 of this time is skipped
        // and waits for the next cycle.
        addTime = TimeUtil.unixTime();
        endAction();
    }

    public synchronized void delete(String key) {

        SmallLog.show("BnQueueFileManager", "will delete data to cache " + key);
        startAction();
        cacheDailys.remove(key);
        endAction();
    }

    public synchronized void upload() {

        SmallLog.show("BnQueueFileManager", "will upload cache to http");
        if (cacheDailys == null || cacheDailys.size() == 0) {
            SmallLog.show("BnQueueFileManager", "cache list is not data");
            return;
        }

        // For example, with the last add at 1000 and a tick at 1100, the gap of 100 is at most
        // 120, so nothing is sent.
        if ((TimeUtil.unixTime() - addTime) <= 120) {
            SmallLog.show("BnQueueFileManager", "upload error, is add less than 2");
            return;
        }

        // Iterating a copy keeps a delete() from a callback that runs during the loop from
        // changing the map being walked.
        HashMap<String, String> uploadMap = new HashMap<>();

        for (String key : cacheDailys.keySet()) {
            uploadMap.put(key, cacheDailys.get(key));
        }

        for (final String item : uploadMap.keySet()) {

            String value = uploadMap.get(item);

            SmallLog.show("BnQueueFileManager", "will upload item " + item);

            StatisticsModel statisticsModel = new StatisticsModel();
            // One request per entry. Failed entries stay in the map and are sent again on the next
            // cycle.
            statisticsModel.uploadCache(value, item, new StatisticsModel.CacheCallBack() {
                @Override
                public void result(int statusCode, String cid) {
                    SmallLog.show("BnQueueFileManager", "upload cache result " + statusCode + "   " + cid);
                    if (statusCode == Constant.CODE_SUCCESS && !TextUtils.isEmpty(cid)) {
                        delete(cid);
                    }
                }
            });
        }
    }


    private void loop() {

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {

                // Locks the singleton, the same lock the synchronized methods use, so counters and
                // the map are not changed mid-check.
                synchronized (bnQueueFileManager) {
                    // Ticks raise timer to 1, 2 and 3. The fourth tick finds 3, saves if anything
                    // changed, and resets it. After that, every third tick checks.
                    if (timer >= 3) {
                        if (beforeSaveTimes > 0) {
                            synDataToNative();
                        }
                        timer = 0;
                    }
                    timer++;
                }


                if (handler != null) {
                    // The runnable reposts itself every second, so the loop runs for as long as
                    // the handler's looper runs.
                    handler.postDelayed(this, 1000);
                }
            }
        };

        if (handler != null) {
            handler.postDelayed(runnable, 1000);
        }
    }

    private void startUpload() {

        uploadHandler = new Handler();
        uploadRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (bnQueueFileManager) {
                    // Starting at 300 and falling by one per tick, the first upload comes about
                    // 301 seconds after init(). After that it comes every 300 ticks.
                    if (uploadTimer <= 0) {
                        upload();
                        uploadTimer = 300;
                    }

                    if (uploadHandler != null) {
                        uploadHandler.postDelayed(this, 1000);
                    }

                    uploadTimer--;
                }

            }
        };

        if (uploadHandler != null) {
            uploadHandler.postDelayed(uploadRunnable, 1000);
        }
    }

    private void endAction() {

        beforeSaveTimes++;
    }

    private void synDataToNative() {

        SmallLog.show("BnQueueFileManager", "will save cache to native");

        // Reset before serializing, so changes made after this point count toward the next save.
        beforeSaveTimes = 0;

        String json = "";

        synchronized (bnQueueFileManager) {

            try {
                // The map is written as one JSON object of key to value strings.
                json = new Gson().toJson(cacheDailys);
            } catch (Exception e) {
                SmallLog.show("BnQueueFileManager", "save cache to native error " + e.getMessage());
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(json)) {
            saveNativeCache(json);
        }
    }

    private void saveNativeCache(String jsonData) {

        try {
            SmallLog.show("BnQueueFileManager", "will save daily cache to native " + jsonData);
            if (BnSmallManager.getInstance().getApplicationContext() == null) {
                return;
            }

            String appId = BnSmallManager.getInstance().getAppId();
            String path = FileUtils.getSDCardPath("jaltano/daily");
            String packageName = BnSmallManager.getInstance().getApplicationContext().getPackageName();
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(packageName)) {
                return;
            }
            // The file sits in a folder named by the app id under the daily directory, named by
            // the package name, so apps and app ids each keep their own file.
            FileUtils.saveJsonToFile(path + "/" + appId, packageName, jsonData);
        } catch (Exception e) {
            SmallLog.show("BnQueueFileManager", "save daily cache data error " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void getNativeCache() {

        try {
            SmallLog.show("BnQueueFileManager", "will git daily cache from native ");
            if (BnSmallManager.getInstance().getApplicationContext() == null) {
                return;
            }

            String appId = BnSmallManager.getInstance().getAppId();
            String path = FileUtils.getSDCardPath("jaltano/daily");
            String packageName = BnSmallManager.getInstance().getApplicationContext().getPackageName();
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(packageName)) {
                return;
            }
            String jsonCache = FileUtils.getJsonFormFile(path + "/" + appId, packageName);
            SmallLog.show("BnQueueFileManager", "git daily cache from native " + jsonCache);
            if (!TextUtils.isEmpty(jsonCache)) {
                // Replaces the map as a whole. This runs only from init(), before either loop
                // starts.
                cacheDailys = new Gson().fromJson(jsonCache, HashMap.class);
            }
        } catch (Exception e) {
            SmallLog.show("BnQueueFileManager", "get daily cache data error " + e.getMessage());
            e.printStackTrace();
        }
    }

}
