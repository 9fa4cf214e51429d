package com.jaltano.bnsmallsdk.small.entity;

/**
 * Answer of the init request (Gson: field names are the JSON keys).
 */
public class InitEntity {

    private String uid;
    private int is_pad;
    /**
     * The server's unix seconds.
     */
    private String time;
    private RealName real_name;
    private Update update;
    private String wxshare_appid;
    private String qqshare_appid;
    private String adcsj_appid;
    private String adgdt_appid;
    private String adgg_appid;

    public String getUid() {
        return uid;
    }

    public int getIs_pad() {
        return is_pad;
    }

    public String getTime() {
        return time;
    }

    public RealName getReal_name() {
        return real_name;
    }

    public Update getUpdate() {
        return update;
    }

    public String getWxshare_appid() {
        return wxshare_appid;
    }

    public String getQqshare_appid() {
        return qqshare_appid;
    }

    public String getAdcsj_appid() {
        return adcsj_appid;
    }

    public String getAdgdt_appid() {
        return adgdt_appid;
    }

    public String getAdgg_appid() {
        return adgg_appid;
    }

    /**
     * Update notice: state "1" shows it; update_type "1" optional, "2" forced; msg and download link.
     */
    public static class Update {

        private String state;
        private String update_type;
        private String msg;
        private String link;

        public String getState() {
            return state;
        }

        public String getUpdate_type() {
            return update_type;
        }

        public String getMsg() {
            return msg;
        }

        public String getLink() {
            return link;
        }
    }

    /**
     * Real-name check: state "1" means the player must pass it.
     */
    public static class RealName {

        private String state;

        public String getState() {
            return state;
        }
    }
}
