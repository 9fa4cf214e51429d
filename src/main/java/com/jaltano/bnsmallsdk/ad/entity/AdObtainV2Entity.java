package com.jaltano.bnsmallsdk.ad.entity;

import java.io.Serializable;

/**
 * One ad of the ads/obtain-v2 answer (Gson; field names are the server's JSON keys).
 */
public class AdObtainV2Entity implements Serializable {
    /**
     * 1 video, 2 banner, 3 splash, 5 float, 6 full-screen video, 7 info-flow
     */
    private int type;
    /**
     * 1 CSJ, 2 GDT, 3 the SDK's own ads
     */
    private int adunion_id;
    private String adunion_adid;
    /**
     * 2 beats 3 when several ads of one position have loaded
     */
    private int price_attribute;
    private int sort;
    /**
     * Content of the SDK's own ads (adunion 3)
     */
    private BnAdInfo bn_adinfo;

    public int getType() {
        return type;
    }

    public int getAdunion_id() {
        return adunion_id;
    }

    public String getAdunion_adid() {
        return adunion_adid;
    }

    public int getPrice_attribute() {
        return price_attribute;
    }

    public int getSort() {
        return sort;
    }

    public BnAdInfo getBn_adinfo() {
        return bn_adinfo;
    }

    /**
     * Content of one of the SDK's own ads (the "bn_adinfo" object).
     */
    public static class BnAdInfo implements Serializable {
        private String cover;
        private String video;
        /**
         * "1" download an APK, "2" open a web page, "4" nothing
         */
        private String jump_type;
        private String jump_url;
        private String app_title;
        private String app_icon;
        private String package_name;
        private String monitor_url;

        public String getCover() {
            return cover;
        }

        public String getVideo() {
            return video;
        }

        public String getJump_type() {
            return jump_type;
        }

        public String getJump_url() {
            return jump_url;
        }

        public String getApp_title() {
            return app_title;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public String getPackage_name() {
            return package_name;
        }

        public String getMonitor_url() {
            return monitor_url;
        }
    }
}
