/*
 * Keeps loaded rewarded video ads in first-in, first-out lists keyed by ad position id. addAdData
 * appends to a position's list, creating it on first use, and getAdData removes and returns the
 * oldest one, or null when the position has none.
 */
package com.jaltano.bnsmallsdk.ad.facebook;

import com.facebook.ads.RewardedVideoAd;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacebookAdModel {
    /**
     * init replaces this map, so calling it again drops every queued ad.
     */
    private HashMap<String, List<RewardedVideoAd>> adMap;//adpos_id -> loaded ads

    public void init() {
        adMap = new HashMap<>(16);
    }

    public void addAdData(String adposId, RewardedVideoAd rewardedVideoAd) {
        // Created on demand so an ad can be stored even when init was never called.
        if (adMap == null) {
            adMap = new HashMap<>(16);
        }

        try {
            SmallLog.show("GoogleAdModel", "add rewardVideoAd , adpos_id ; " +adposId);

            List<RewardedVideoAd> datas = new ArrayList<>();
            if (adMap.containsKey(adposId)) {
                datas = adMap.get(adposId);
            }

            // A key already mapped to null is left as it is, and the ad is not stored.
            if(datas != null){
                datas.add(rewardedVideoAd);
                adMap.put(adposId, datas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RewardedVideoAd getAdData(String adposId) {
        if (adMap == null || !adMap.containsKey(adposId)) {
            return null;
        }
        SmallLog.show("GoogleAdModel", "get rewardVideoAd , adpos_id : " +adposId);

        List<RewardedVideoAd> datas = adMap.get(adposId);
        // An emptied list stays in the map under its key, and the next add reuses it.
        if (datas != null && datas.size() > 0) {
            RewardedVideoAd rewardedVideoAd = datas.get(0);
            datas.remove(0);
            return rewardedVideoAd;
        }
        return null;
    }
}
