/*
 * Holds one ad slot's state for the SDK: the ad position id, the server-side ad description, the
 * caller's params, the loaded network object and a numeric lifecycle state. setData fills the
 * position, description and params, then builds a fresh daily statistics record from them.
 * uploadAction hands that record to StatisticsSdk together with a status and extra params. The
 * state constants are only stored and returned by updateAdState and getAdState; nothing here
 * enforces an order between them.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.test.BnInfoflowAd;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BnAdV2Entity implements Serializable {
    /**
     * Lifecycle values for adState; a new entity starts at AD_NORMAL because an int field defaults
     * to 0.
     */
    public static final int AD_NORMAL = 0;
    public static final int AD_LOAD = 1;
    public static final int AD_ERROR = 2;
    public static final int AD_LOAD_SUCCESS = 3;
    public static final int AD_SHOW = 4;
    public static final int AD_FINISH = 5;
    public static final int AD_CLOSE = 6;
    public static final int AD_REWARD = 7;
    public static final int AD_SKIP = 8;

    private BnAdObject bnAdObject;
    private AdObtainV2Entity adObtainV2Entity;
    private int adState;
    private String extra;
    private HashMap<String, Object> params;
    private AdLoadingResult adLoadingResult;
    private String adpos_id;
    private boolean needPreloading;
    private BnInfoflowAd bnInfoflowAd;

    /**
     * Null until setData has run once; each later setData replaces it with a new record.
     */
    public BnAdDailyV2Entity getDailyData() {
        return bnAdDailyV2Entity;
    }

    private BnAdDailyV2Entity bnAdDailyV2Entity;

    /**
     * Must run before uploadAction, which otherwise passes a null daily record to StatisticsSdk.
     */
    public void setData(String adpos_id, HashMap<String, Object> params, AdObtainV2Entity adObtainV2Entity) {
        this.adpos_id = adpos_id;
        this.adObtainV2Entity = adObtainV2Entity;
        this.params = params;

        try {
            if(params != null){
                if (params.containsKey("extra")) {
                    // A non-String value under extra throws ClassCastException here; the catch
                    // prints it, extra keeps its earlier value, and the daily record below is
                    // still built.
                    extra = (String) params.get("extra");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        initDailyData(params);
    }

    private void initDailyData(HashMap<String, Object> params) {
        bnAdDailyV2Entity = new BnAdDailyV2Entity();
        // The position id is copied now; a later setAdpos_id changes only the entity's own field,
        // not this record.
        bnAdDailyV2Entity.adpos_id = adpos_id;

        // With no ad description the record carries only the position id, and union, type and
        // union ad id keep their defaults.
        if (adObtainV2Entity != null) {
            bnAdDailyV2Entity.adunion = adObtainV2Entity.getAdunion_id();
            bnAdDailyV2Entity.type = adObtainV2Entity.getType();
            bnAdDailyV2Entity.adunionad = adObtainV2Entity.getAdunion_adid();
        }
    }

    public void uploadAction(String status, Map<String, String> params) {
        StatisticsSdk.getInstance().uploadAd(bnAdDailyV2Entity, status, params);
    }

    /**
     * Stores any int, without checking it against the constants above or the current state.
     */
    public void updateAdState(int adState) {
        this.adState = adState;
    }

    public int getAdState() {
        return adState;
    }

    public AdObtainV2Entity getAdData() {
        return adObtainV2Entity;
    }

    public String getAdpos_id() {
        return adpos_id;
    }

    public void setAdpos_id(String adpos_id) {
        this.adpos_id = adpos_id;
    }

    public BnAdObject getBnAdObject() {
        return bnAdObject;
    }

    public void setBnAdObject(BnAdObject bnAdObject) {
        this.bnAdObject = bnAdObject;
    }

    public String getExtra() {
        return extra;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public AdLoadingResult getAdLoadingResult() {
        return adLoadingResult;
    }

    public void setAdLoadingResult(AdLoadingResult adLoadingResult) {
        this.adLoadingResult = adLoadingResult;
    }

    public boolean isNeedPreloading() {
        return needPreloading;
    }

    public void setNeedPreloading(boolean needPreloading) {
        this.needPreloading = needPreloading;
    }

    public BnInfoflowAd getBnInfoflowAd() {
        return bnInfoflowAd;
    }

    public void setBnInfoflowAd(BnInfoflowAd bnInfoflowAd) {
        this.bnInfoflowAd = bnInfoflowAd;
    }

    /**
     * Holds a loading identifier and a picture string for a loading result; both stay null until
     * set.
     */
    public static class AdLoadingResult implements Serializable{
        private String loadingId;
        private String floatPic;

        public String getLoadingId() {
            return loadingId;
        }

        public void setLoadingId(String loadingId) {
            this.loadingId = loadingId;
        }

        public String getFloatPic() {
            return floatPic;
        }

        public void setFloatPic(String floatPic) {
            this.floatPic = floatPic;
        }
    }
}
