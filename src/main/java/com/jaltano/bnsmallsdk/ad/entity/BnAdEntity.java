package com.jaltano.bnsmallsdk.ad.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Ad of the first ads/obtain protocol, as the Facebook and Google managers take it: the
 * position, the game's params and the server's ad (Gson field names = JSON keys).
 */
public class BnAdEntity implements Serializable {
    private String adpos_id;
    private HashMap<String, Object> params;
    private AdObtainEntity adObtainEntity;

    public String getAdpos_id() {
        return adpos_id;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public AdObtainEntity getAdObtainEntity() {
        return adObtainEntity;
    }

    public static class AdObtainEntity implements Serializable {
        private String adunion_adid;

        public String getAdunion_adid() {
            return adunion_adid;
        }
    }
}
