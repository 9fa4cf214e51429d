package com.jaltano.bnsmallsdk;

/**
 * The string values are the keys exchanged with H5 and must stay unchanged.
 */
public interface BN_Constant {

    String MESSAGE = "msg";
    String CODE = "code";
    String DATE = "data";

    /***** start Parameter being passed to H5  *****/
    // H5 调用 flutter initsdk 传递过去的参数
    final String STRENGTH = "strength";
    final String EXTRA = "extra";

    final String TIME = "time"; //加载loading时长
    final String INTERVAL = "interval";
    final String LIMITTIME = "limitTime"; // 倒计时时长（单位秒）
    final String SHOWTIME = "showTime";
    final String GAME_VERSION = "gameVersion"; // *游戏应用版本

    //调取到浮标接口
    final String OFFSET_X = "offsetX"; //  * x 偏移
    final String OFFSET_Y = "offsetY"; //  *y偏移
    final String FLOATPIC = "float_pic"; //  *浮标显示的图片
    final String CLOSABLE = "closable"; //  *浮标是不可关闭 0，可关闭 1，只吸附在边缘 2

    // 调取到广告接口
    final String WIDTH = "width"; // 宽度
    final String HEIGHT = "height"; // 高度
    final String AD_TYPE = "ad_type";
    final String AD_ID = "ad_id";
    final String UID = "uid";  // 上报
    final String ADPOS_ID = "adpos_id";     // 上报
    final String ISPAD = "is_pad"; // 是否平板
    final String APPID = "app_id"; // 上报所需



    final String AD_FUNCTION = "ad_function";       // 三方使用的原声广告模式
    final String AD_FC_FLOAT = "float";             // 三方使用的原生浮标模式

    // 调取到广告接口 - banner广告
    final String LOCATION = "location";
    final String INFOFLOW = "info_flow";

    /**** end Parameter being passed to H5  *****/

    final String TYPE = "type";

    final String EVENT = "event";
    final String RN = "rn"; // 游戏区服id
    final String RID = "rid"; // 游戏角色id
    final String RL = "rl"; // 游戏等级
    final String STATE = "state"; // 游戏状态 [1/7]

    public interface PAY {

        final String AMOUNT = "amount"; // 支付金额
        final String PRODUCT_NAME = "product_name"; // 支付接口商品名称

    }

    class PRODUCT{
        public static final String CP_PRODUCT_ID = "cp_pid";
        public static final String GOOGLE_PRODUCT_ID = "ga_pid";
        public static final String PRICE = "price";
    }

    final String SUB_INFO = "sub_info"; // 订阅上报信息

    final String OFFLINE_TIME = "offline_time"; // 离线时长

    /*** H5 返回数据状态 ***/
    int CODE_SUCCESS = 1;
    int CODE_ERROR = 0;

    /*** 支付H5返回状态 ***/
    int BUY_SUCCESS = 1;    // 支付成功
    int BUY_ERROR = 0;      // 支付失败
    int BUY_CANCEL = 2;     // 支付取消

    /*** 获取游戏信息H5返回状态 ***/
    int GET_GAME_SUCCESS = 1;    // 获取成功
    int GET_GAME_ERROR = 0;      // 获取失败

    /*** 存储游戏信息H5返回状态 ***/
    int SAVE_GAME_SUCCESS = 1;    // 存储成功
    int SAVE_GAME_ERROR = 0;      // 存储失败

    int EXIT_SUCCESS = 1;

    /*** 订阅查询状态 ***/
    int QUERY_SUB_SUCCESS = 1;    // 查询成功
    int QUERY_SUB_ERROR = 0;      // 查询失败

    /*** 初始化状态 ***/
    int INIT_SUCCESS = 1;    // 初始化成功
    int INIT_ERROR = 0;      // 初始化失败

    String PAY_PID = "pay_pid";               // 平台传给cp角色id参数的key
    String PAY_BN_OID = "pay_bn_oid";         // 平台传给cp平台订单号参数的key
    String PAY_CP_OID = "pay_cp_oid";         // 平台传给cp产品id参数的key

    String LOADINGID = "loading_id";

    // 支付返回参数
    int PAY_ERROR = 1;          // 支付失败
    int PAY_SUCCESS = 2;        // 支付成功
    int PAY_CANCEL = 4;         // 支付取消
    int PAY_UNKNOW = 8;         // 支付未知

    // 查询订阅商品相关返回码 [如果有退款信息，影响订阅结果]
    public static final int ORDER_SUCCESS = 1;
    public static final int ORDER_EMPTY = 2;

    // 广告行为

    final int AD_ERROR = 0;
    final int AD_SHOW = 1;
    final int AD_CLOSE = 2;
    final int AD_CLICK = 3;
    final int AD_ENCOURAGE = 4;
    final int AD_LOAD = 5;

}
