/*
 * Keeps two process-wide caches behind a lazily created singleton: ready ad entities queued per ad
 * position id, and the last list of server ad configs with a timestamp. Ads come out in insertion
 * order and each is consumed on read. The config list counts as valid for two minutes after it is
 * stored.
 */
package com.jaltano.bnsmallsdk.ad;

import android.text.TextUtils;

import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 配置缓存类
 */
public class BnAdV2Model {
    // 广告数据的缓存
    private HashMap<String, List<BnAdV2Entity>> adMapCache = new HashMap<>();
    // 服务端配置的缓存
    private List<AdObtainV2Entity> httpAdCache = new ArrayList<>();
    /**
     * Milliseconds since the epoch at the last setHttpDataToCache; it stays 0 until that first
     * call, so reads before then always count as expired.
     */
    private long httpCacheTime;
    private static volatile BnAdV2Model bnAdV2Model;

    public static BnAdV2Model getInstance() {
        if (bnAdV2Model == null) {
            synchronized (BnAdV2Model.class) {
                if (bnAdV2Model == null) {
                    bnAdV2Model = new BnAdV2Model();
                }
            }
        }
        return bnAdV2Model;
    }

    private void showLog(String log) {
        SmallLog.show("BnAdV2Model", log);
    }

    /**
     * 广告缓存
     */
    public synchronized void setDataToCache(String adposId, BnAdV2Entity bnAdV2Entity) {
        // The map is recreated if missing; an empty or null position id stores nothing.
        if (adMapCache == null) {
            adMapCache = new HashMap<>();
        }
        if (TextUtils.isEmpty(adposId)) {
            return;
        }
        try {
            showLog("save ad " + adposId);
            List<BnAdV2Entity> cacheList;
            // A new list is created for a position id that has no list yet.
            if (adMapCache.containsKey(adposId)) {
                cacheList = adMapCache.get(adposId);
            } else {
                cacheList = new ArrayList<>();
            }

            if (cacheList != null) {
                cacheList.add(bnAdV2Entity);
                adMapCache.put(adposId, cacheList);
            }
        } catch (Exception e) {
            showLog("save ad data error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存数据
     */
    public synchronized BnAdV2Entity getDataFromCache(String adposId) {
        // FIFO: after storing A then B under one id, reads return A, then B, then null.
        if (adMapCache == null) {
            return null;
        }
        if (adMapCache.containsKey(adposId)) {
            showLog("get ad " + adposId);
            List<BnAdV2Entity> cacheList = adMapCache.get(adposId);
            if (cacheList != null && cacheList.size() > 0) {
                BnAdV2Entity entity = cacheList.get(0);
                cacheList.remove(0);
                return entity;
            }
        }
        return null;
    }

    /**
     * 缓存http的数据，2分钟有效
     */
    public synchronized void setHttpDataToCache(List<AdObtainV2Entity> list) {
        // Stores the caller's list itself, not a copy, and restarts the two-minute window.
        this.httpAdCache = list;
        httpCacheTime = System.currentTimeMillis();
    }

    /**
     * 获取http的数据
     */
    public synchronized List<AdObtainV2Entity> getHttpDataFromCache() {
        // Stored at time t, a read at t+119999 ms returns the list, while a read at t+120000 ms
        // clears the cache and returns null.
        if (System.currentTimeMillis() - httpCacheTime < 120 * 1000) {
            return httpAdCache;
        } else {
            httpAdCache = new ArrayList<>();
        }
        return null;
    }
}
