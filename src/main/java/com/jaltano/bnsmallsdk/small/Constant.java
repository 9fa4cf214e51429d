/*
 * Collects the SDK's shared values in one interface, whose fields are implicitly public static
 * final. They cover local storage folder names, keys for request, response, database and report
 * maps, numeric status codes, ad channel ids, request codes, vibration levels, service endpoints
 * and bundled config paths. Nothing here runs; other code reads these names, and BnSmallSdk in
 * this document passes CODE_ERROR as the status of every refused call. Some keys share a string
 * value, so two constants can name the same map entry.
 */
package com.jaltano.bnsmallsdk.small;

public interface Constant {

    /**
     * FILENAME_JALTANO + FILENAME_AD gives "jaltano/Ad", the same prefix the reward and float
     * folder paths spell out in full; FILENAME_UPDATE and FILENAME_TOUTIAOAD carry no folder
     * prefix at all.
     */
    String FILENAME_JALTANO = "jaltano";
    //广告数据本地存放文件夹名
    String FILENAME_AD = "/Ad";
    //积分墙广告数据本地存放文件夹名
    String FILENAME_AD_REWARD = "jaltano/Ad/reward";
    //浮标广告数据本地存放文件夹名
    String FILENAME_AD_BNFLOAT = "jaltano/Ad/bnfloat";
    //用户框存放数据
    String FILENAME_USER = "jaltano/user";
    //更新框存放数据
    String FILENAME_UPDATE = "update";
    //日活存放数据
    String FILENAME_DAILY = "jaltano/daily";
    String FILENAME_SYNCACHE = "jaltano/syncache";
    //CSJ存放数据
    String FILENAME_TOUTIAOAD = "toutiaoAd";
    //广告接口数据传输的实体类属性
    String CONTENT = "content";
    String AD_DATA = "ad_data";
    String COVER = "cover";
    String VIDEO = "video";
    String REWARD = "reward";
    String INTERCEPT = "f23ed13e";

    /**
     * 关键字 UID
     */
    String UID = "uid";
    String ADPOS_ID = "adpos_id";
    String ADUNION_ID = "adunion_id";
    String ADUNION_ADID = "adunion_adid";
    String ID = "id";
    String SKIP = "skip";
    String COPY_WEB = "copy";
    String ID_CARD = "id_card";
    String GV = "gv";
    String REWARD_AD_DATA = "reward_ad_data";
    String OAID = "oaid";

    /**
     * 广告点击回调状态码
     */
    int AD_ERROR = 0;
    int AD_SHOW = 1;
    int AD_CLOSE = 2;
    int AD_CLICK = 3;
    int AD_ENCOURAGE = 4;
    int AD_LOAD = 5;
    int AD_SKIP = 6;
    /**
     * 浮标加载参数
     */
    int BN_AD_CHANNEL_CSJ = 1;
    int BN_AD_CHANNEL_GDT = 2;
    int BN_AD_CHANNEL_BN = 3;
    int BN_AD_CHANNEL_FACEBOOK = 4;
    int BN_AD_CHANNEL_GOOGLE = 5;

    String TYPE = "type";
    String OS = "os";
    String NAME = "name";
    String SIGN = "sign";
    String USER_ID = "user_id";
    String DUR = "dur";
    String EXTRA = "extra";
    /**
     * 游戏通用key
     */
    String BN_ORIENTATION = "orientation";

    //jh
    String MF_JH_CHANNEL = "JUNHAI Channel";
    String MF_APPID = "BN_SMALL_APP_ID";
    String BN_SMALL_SECRET = "BN_SMALL_SECRET";
    /**
     * 数据库字段
     */
    String DB_UID = "user_id";
    String DB_ORDER_ID = "order_id";
    String DB_ORDER_STATE = "order_state";
    String DB_TIME = "time";
    String DB_PRODUCT_ID = "product_id";
    /**
     * 默认值
     */
    String IS_GDT_SDK = "BN_IS_GDT_SDK";
    String IS_TOU_TIAO_SDK = "BN_IS_TOU_TIAO_SDK";
    String IS_XIAO_MI_SDK = "BN_IS_XIAO_MI_SDK";
    String BN_SWITCH_GDT_SDK = "BN_SWITCH_GDT_SDK";
    String BN_SWITCH_CSJ_SDK = "BN_SWITCH_CSJ_SDK";
    String BN_SWITCH_FACEBOOK_SDK = "BN_SWITCH_FACEBOOK_SDK";
    String BN_SWITCH_GOOGLE_SDK = "BN_SWITCH_GOOGLE_SDK";

    /**
     * 接口字段
     */
    String CHANNEL = "channel";
    String USERINFO = "userinfo";
    String BNSYCVERSION = "bnsycVERSION";
    String N_TOKEN = "token";
    String HTTPS = "https";
    String HTTP = "http";
    String CODE = "code";

    /**
     * data
     */
    String DATE = "data";
    String MSG = "msg";
    String TIME = "time";
    String N_PRODUCT_ID = "productId";
    String N_ORDER_ID = "orderId";
    String NOTIFY_URL = "notify_url";

    /**
     * 接口地址
     */
    String URL_REAL_NAME = "https://qd.sdk-host.example/light-game-api/user/real-name-verification";
    String URL_INIT = "https://qd.sdk-host.example/light-game-api/initial";
    String URL_ORDER = "https://qd.sdk-host.example/light-game-api/unified-order";
    String URL_SHARE = "https://qd.sdk-host.example/light-game-api/share/info";
    String URL_AD = "https://qd.sdk-host.example/light-game-api/ads/obtain";
    String URL_AD_V2 = "https://qd.sdk-host.example/light-game-api/ads/obtain-v2";
    /**
     * The save and get persistence constants hold the same endpoint string.
     */
    String URL_SAVE_SERIALIZE = "https://qd.sdk-host.example/light-game-api/date-persistence";
    String URL_GET_SERIALIZE = "https://qd.sdk-host.example/light-game-api/date-persistence";
    String URL_GET_SERVICETIME = "https://qd.sdk-host.example/light-game-api/service-time";
    String URL_SEND_PRODUCT = "https://qd.sdk-host.example/light-game-api/notify-order";
    String URL_PRODUCT_LIST = "https://qd.sdk-host.example/light-game-api/get-currency";
    String URL_QUERY_ORDER = "https://qd.sdk-host.example/light-game-api/push-olog";
    /*生命周期服务器回传接口*/
    String URL_USER_RECORD = "https://qd.sdk-host.example/light-game-api/renew/user-record";
    String URL_HTTP_BASE = "https://qd.sdk-host.example";
    /**
     * The daily base sits on a different host from URL_HTTP_BASE, so daily reports do not share
     * the main API prefix.
     */
    String URL_HTTP_DAILY_BASE = "https://tjqd.sdk-host.example";
    /**
     * 生命周期数据上报 事件
     */
    String UPLOAD_AD = "ad";
    String UPLOAD_SHARESUCC = "sharesucc";
    String UPLOAD_SHAREREQ = "sharereq";
    String UPLOAD_ADUNIONAD = "adunionad";
    String UPLOAD_ADUNION = "adunion";
    String UPLOAD_TYPE = "type";
    String UPLOAD_EVENT = "event";
    String UPLOAD_REPORT_TIME = "report_time";
    String UPLOAD_REQ_TIME = "req_time";
    String UPLOAD_EXTRA = "extra";
    String UPLOAD_DUR = "dur";
    /**
     * Upload ad types 1 and 2 are separate from the report error codes 11 and 12, so one int field
     * can carry either kind without a clash.
     */
    int UPLOAD_AD_TYPE_MOVE = 1;
    int UPLOAD_AD_TYPE_SPLASH = 2;
    int BNQD_UPLOAD_ERROR_LOGIC = 11;
    int BNQD_UPLOAD_ERROR_HTTP = 12;
    String LIMITTIME = "limitTime";
    String SHOWTIME = "showTime";

    /**
     * 页面控制参数
     */
    String VIEW = "view";
    String CLICK = "click";
    String LOAD = "load";

    /**
     * 浮标详情页跳转web参数
     */
    String WEIXIN = "weixin";
    String WFTMINI = "wftmini";
    String PACKGENAME = "packgeName";

    String GO_WEB = "go";
    String CHGPWD_WEB = "chgpwd";
    String FLY_WEB = "fly";
    String COLOSE_WEB = "pclose";

    /**
     * rewards
     */
    String RL = "rl";
    String RN = "rn";
    String RID = "rid";

    /**
     * 吊起系统权限
     */
    int INSTALL_REQUEST = 50;
    int INTENT_WX = 51;
    int INTENT_PHOTO = 52;
    int INTENT_OUT = 53;
    /**
     * 震动等级
     */
    int VIBRATE_JUST = 127;
    int VIBRATE_WEAK = 0x0000001;
    int VIBRATE_STRONG = 0x00000ff;
    /*接口返回码*/
    int CODE_SUCCESS = 1;
    int CODE_ERROR = 0;

    /*判断是否初始化*/
    int CP_SUCCESS = 1;
    int CP_ERROR = 0;

    /**
     * Adds a third state, 2, beside the 1 and 0 of CP_SUCCESS and CP_ERROR, the same layout
     * VN_CLOSE gives the VN codes.
     */
    int CP_CHILD = 2;

    int VN_SUCCESS = 1;
    int VN_ERROR = 0;
    int VN_CLOSE = 2;
    /*累计在线时长，防沉迷*/
    String LEAVE_TIME = "leave_time";
    /*控制台购买金额*/
    String AMOUNT = "money";
    /*控制台购买产品*/
    String PRODUCT_ID = "commodity_id";
    String PRODUCT_NAME = "commodity";
    String CP_ORDER_ID = "cp_trade_sn";
    String PAY_TYPE = "pay_type";
    /*玩家游戏角色id*/
    String ROLE_ID = "role_id";
    String ROLE_NAME = "role_name";
    String SERVER_ID = "server";
    String LIFEID = "lifeid";
    /*订单号*/
    String ORDER_SN = "order_sn";

    String CHANNEL_CLASS_NAME = "com.jaltano.channel.ChannelSdkManager";
    String BN_SMALL_BUGLY_ID = "BN_SMALL_BUGLY_ID";
    String BN_KEY_NAMD = "namd";
    String BN_KEY_AMOUNT = "amount";
    String BN_KEY_VERIFY = "verify";
    String BN_SMALL_UID = "small_uid";
    String BN_FILE_KEY_ISSIGNUP = "isSignUp";
    String BN_SMALL_LOG_LEVEL = "BN_SMALL_LOG_LEVEL";
    String BN_SMALL_UID_KEYS = "BN_SMALL_UID_KEYS";
    String BN_SMALL_UID_SIGN = "BN_SMALL_UID_SIGN";
    /*日活参数*/
    String DEVICE_ID = "device_id";
    String SKDV = "sdkv";
    String AppName = "AppName";
    String AppID = "AppID";
    String APP_ID = "app_id";
    String N_PACKAGE_NAME = "packageName";
    String BN_BUNDLE = "bn_bundle";
    String STATE = "state";
    String DN = "dn";
    String OSV = "osv";
    String IMEI = "imei";
    String TEL = "tel";
    String ICON = "icon";
    String ST = "st";
    String ERR = "err";
    String REQ = "req";

    /**
     * NO_CHANNEL is -2 so that it cannot clash with the 1 and 0 of the init result codes.
     */
    interface Channel {
        /*渠道是否接入成功 */
        int C_INIT_SUCCESS = 1;
        int C_INIT_ERROR = 0;
        int NO_CHANNEL = -2;
    }

    /*配置文件*/
    String PATH_bn_config = "bnsdk/config/bn_config.json";
    String PATH_permission_config = "yhsdk/config/permission_config.json";
    String PATH_app_log_config = "bnsdk/config/app_log_config.json";
}
