/*
 * Keeps loaded rewarded ads per ad position id as first-in, first-out queues: addAdData appends to
 * the list for an id, and getAdData removes and returns its head, or null when the map, key or
 * list is empty.
 */
package com.jaltano.bnsmallsdk.ad.google;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoogleAdModel {

    private HashMap<String , List<RewardedAd>> adMap;

    public void init() {
        adMap = new HashMap<>(16);
    }

    /**
     * The map is created here if init was not called. A missing key gets a new list; a key mapped
     * to a null list is skipped and the ad is not stored.
     */
    public void addAdData(String adpos_id ,  RewardedAd rewardedVideoAd){
        if(adMap == null){
            adMap = new HashMap<>(16);
        }

        try{
            SmallLog.show("GoogleAdModel" , "add rewardVideoAd , adpos_id ; " + adpos_id);
            List<RewardedAd> list = new ArrayList<>();
            if(adMap.containsKey(adpos_id)){
                //从 Map 取出原来的 list
                list = adMap.get(adpos_id);
            }

            if(list != null){
                list.add(rewardedVideoAd);
                adMap.put(adpos_id , list);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removing the head hands each ad out at most once; for example, two adds for "a" return the
     * first, then the second, then null.
     */
    public RewardedAd getAdData(String adpos_id){
        if (adMap != null){
            if(adMap.containsKey(adpos_id)){
                SmallLog.show("GoogleAdModel" , "get rewardVideoAd , adpos_id : " + adpos_id);
                List<RewardedAd> list = adMap.get(adpos_id);

                if(list != null && list.size() > 0){
                    RewardedAd rewardedAd = list.get(0);
                    list.remove(0);
                    return rewardedAd;
                }
            }
        }
        return null;
    }
}
