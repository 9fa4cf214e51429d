/*
 * Holds one BnAdProcess per ad position id in a lazily created concurrent map. getAdProcess
 * registers a position, and setDataToCache adds a loaded entity to that position's process.
 * Entities for a position that was never requested through getAdProcess are dropped.
 */
package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.ad.entity.BnAdProcess;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.concurrent.ConcurrentHashMap;

public class BnAdV2ModelNew {
    // 广告数据的缓存
    private volatile ConcurrentHashMap<String, BnAdProcess> adMapCache;
    private static volatile BnAdV2ModelNew bnAdV2ModelNew;

    public static BnAdV2ModelNew getInstance() {
        if (bnAdV2ModelNew == null) {
            synchronized (BnAdV2ModelNew.class) {
                if (bnAdV2ModelNew == null) {
                    bnAdV2ModelNew = new BnAdV2ModelNew();
                }
            }
        }
        return bnAdV2ModelNew;
    }

    private void showLog(String log) {
        SmallLog.show("BnAdV2ModelNew", log);
    }

    /**
     * Get-or-create under the instance lock, so concurrent callers for one id receive the same
     * BnAdProcess.
     */
    public synchronized BnAdProcess getAdProcess(String adPosId) {
        if (adMapCache == null) {
            adMapCache = new ConcurrentHashMap<>();
        }
        BnAdProcess bnAdProcess;
        if (adMapCache.get(adPosId) == null) {
            bnAdProcess = new BnAdProcess();
            adMapCache.put(adPosId, bnAdProcess);
        } else {
            bnAdProcess = adMapCache.get(adPosId);
        }
        return bnAdProcess;
    }

    public void setDataToCache(BnAdV2Entity entity) {
        // This is not synchronized; it adds to the collection returned by getBnAdDatas only if the
        // entity's position already has a process.
        if (adMapCache != null && adMapCache.containsKey(entity.getAdpos_id())) {
            adMapCache.get(entity.getAdpos_id()).getBnAdDatas().add(entity);
        }
    }
}
