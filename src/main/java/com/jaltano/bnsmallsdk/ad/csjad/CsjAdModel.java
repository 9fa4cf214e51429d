/*
 * Keeps per-name first-in-first-out queues of preloaded reward and full-screen video ads. loading
 * and loadFulAd add an ad to the end of a name's queue, and getAd and getFulAd remove and return
 * the oldest one, or null when none is queued. Both maps are created lazily on the first store.
 * init replaces the reward map with an empty one, which drops any queued reward ads but leaves
 * full-screen ads in place.
 */
package com.jaltano.bnsmallsdk.ad.csjad;

import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.ttshell.sdk.api.TTFullScreenVideoOb;
import com.ttshell.sdk.api.TTRewardVideoOb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 穿山甲广告数据处理类
 */
public class CsjAdModel {

    private HashMap<String, List<TTFullScreenVideoOb>> adFulMap;
    private HashMap<String, List<TTRewardVideoOb>> adMap;


    public CsjAdModel() {

    }

    public void init() {
        // Calling init after ads were stored discards every queued reward ad.
        adMap = new HashMap<>(16);
    }

    public void loading(String name, TTRewardVideoOb ad) {
        if (adMap == null) {
            adMap = new HashMap<>(16);
        }
        try {
            SmallLog.show("CsjAdModel", "save ad " + name);
            List<TTRewardVideoOb> adList = new ArrayList<>();
            // An existing queue is appended to in place; a name seen for the first time gets a new
            // list.
            if (adMap.containsKey(name)) {
                adList = adMap.get(name);
            }
            if (adList != null) {
                adList.add(ad);
                adMap.put(name, adList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TTRewardVideoOb getAd(String name) {
        if (adMap == null || !adMap.containsKey(name)) {
            return null;
        }
        SmallLog.show("CsjAdModel", "get ad " + name);
        List<TTRewardVideoOb> adList = adMap.get(name);
        if (adList == null || adList.size() <= 0) {
            return null;
        }
        // Taking index 0 makes the queue first-in-first-out: with A then B stored under "x", calls
        // return A, then B, then null.
        TTRewardVideoOb ad = adList.get(0);
        adList.remove(0);
        return ad;
    }

    public void loadFulAd(String name, TTFullScreenVideoOb ad) {
        if (adFulMap == null) {
            adFulMap = new HashMap<>();
        }
        try {
            SmallLog.show("CsjAdModel", "save ful ad " + name);
            List<TTFullScreenVideoOb> adList = new ArrayList<>();
            if (adFulMap.containsKey(name)) {
                adList = adFulMap.get(name);
            }
            if (adList != null) {
                adList.add(ad);
                adFulMap.put(name, adList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TTFullScreenVideoOb getFulAd(String name) {
        if (adFulMap == null || !adFulMap.containsKey(name)) {
            return null;
        }
        SmallLog.show("CsjAdModel", "get ful ad " + name);
        List<TTFullScreenVideoOb> adList = adFulMap.get(name);
        if (adList == null || adList.size() <= 0) {
            return null;
        }
        TTFullScreenVideoOb ad = adList.get(0);
        adList.remove(0);
        return ad;
    }

}
