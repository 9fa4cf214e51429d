/*
 * Groups resource names by kind in nested classes named like those of an Android R class (string,
 * layout, id, drawable), so code refers to a resource as BnR.string.x and passes that String to
 * UIManager. Because the values are names rather than int ids, a resource missing from the app is
 * not caught at build time; it shows up only when the name is looked up. Every field is a static
 * final String literal, which Java inlines into each class that reads it.
 */
package com.jaltano.bnsmallsdk;

/**
 * Resource names that UIManager resolves at run time (getIdentifier); each value is its field's name.
 */
public final class BnR {

    /**
     * Names of string resources, passed to UIManager.getText the way BaseAdManager passes
     * bn_tips_no_ad_function.
     */
    public static final class string {
        public static final String bn_continue_game = "bn_continue_game";
        public static final String bn_exit_game = "bn_exit_game";
        public static final String bn_os_ad_internal_error = "bn_os_ad_internal_error";
        public static final String bn_os_ad_invalid_request_error = "bn_os_ad_invalid_request_error";
        public static final String bn_os_ad_network_error = "bn_os_ad_network_error";
        public static final String bn_os_ad_no_fill = "bn_os_ad_no_fill";
        public static final String bn_os_ad_unknown_error = "bn_os_ad_unknown_error";
        public static final String bn_os_loading_in = "bn_os_loading_in";
        public static final String bn_share_cancel = "bn_share_cancel";
        public static final String bn_share_title = "bn_share_title";
        public static final String bn_sure_exit_game = "bn_sure_exit_game";
        public static final String bn_system_hint = "bn_system_hint";
        public static final String bn_tips_ad_click = "bn_tips_ad_click";
        public static final String bn_tips_ad_close = "bn_tips_ad_close";
        public static final String bn_tips_ad_loading_error = "bn_tips_ad_loading_error";
        public static final String bn_tips_ad_loading_error_donot_init = "bn_tips_ad_loading_error_donot_init";
        public static final String bn_tips_ad_loading_overtime = "bn_tips_ad_loading_overtime";
        public static final String bn_tips_ad_loading_success = "bn_tips_ad_loading_success";
        public static final String bn_tips_ad_show = "bn_tips_ad_show";
        public static final String bn_tips_ad_show_complete = "bn_tips_ad_show_complete";
        public static final String bn_tips_ad_show_error = "bn_tips_ad_show_error";
        public static final String bn_tips_ad_show_error_id_null = "bn_tips_ad_show_error_id_null";
        public static final String bn_tips_ad_show_reward = "bn_tips_ad_show_reward";
        public static final String bn_tips_ad_skip = "bn_tips_ad_skip";
        public static final String bn_tips_adid_cannot_null = "bn_tips_adid_cannot_null";
        public static final String bn_tips_app_download_now = "bn_tips_app_download_now";
        public static final String bn_tips_appid_null = "bn_tips_appid_null";
        public static final String bn_tips_cannot_get_appid = "bn_tips_cannot_get_appid";
        public static final String bn_tips_cannot_get_channel = "bn_tips_cannot_get_channel";
        public static final String bn_tips_cannot_get_uid = "bn_tips_cannot_get_uid";
        public static final String bn_tips_click_error_no_type = "bn_tips_click_error_no_type";
        public static final String bn_tips_click_success = "bn_tips_click_success";
        public static final String bn_tips_create_ad_error = "bn_tips_create_ad_error";
        public static final String bn_tips_donot_repeat_init = "bn_tips_donot_repeat_init";
        public static final String bn_tips_float_ad_show_error_data_null = "bn_tips_float_ad_show_error_data_null";
        public static final String bn_tips_get_ad_channel_error = "bn_tips_get_ad_channel_error";
        public static final String bn_tips_get_ad_data_error = "bn_tips_get_ad_data_error";
        public static final String bn_tips_get_ad_error = "bn_tips_get_ad_error";
        public static final String bn_tips_get_data_error = "bn_tips_get_data_error";
        public static final String bn_tips_init_fail_data_error = "bn_tips_init_fail_data_error";
        public static final String bn_tips_intent_page_error = "bn_tips_intent_page_error";
        public static final String bn_tips_loading_pic_success = "bn_tips_loading_pic_success";
        /**
         * BaseAdManager sends this text with Constant.AD_ERROR from each of its four ad calls that
         * a subclass does not override.
         */
        public static final String bn_tips_no_ad_function = "bn_tips_no_ad_function";
        public static final String bn_tips_no_ad_type = "bn_tips_no_ad_type";
        public static final String bn_tips_no_advertiser = "bn_tips_no_advertiser";
        public static final String bn_tips_no_apply_permission = "bn_tips_no_apply_permission";
        public static final String bn_tips_no_function = "bn_tips_no_function";
        public static final String bn_tips_no_init = "bn_tips_no_init";
        public static final String bn_tips_no_share_type = "bn_tips_no_share_type";
        public static final String bn_tips_open_splash_ad_error = "bn_tips_open_splash_ad_error";
        public static final String bn_tips_prohibit_all = "bn_tips_prohibit_all";
        public static final String bn_tips_share_cancel = "bn_tips_share_cancel";
        public static final String bn_tips_share_complete = "bn_tips_share_complete";
        public static final String bn_tips_share_fail = "bn_tips_share_fail";
        public static final String bn_tips_share_fail_data_error = "bn_tips_share_fail_data_error";
        public static final String bn_tips_share_fail_no_qq = "bn_tips_share_fail_no_qq";
        public static final String bn_tips_share_fail_no_type = "bn_tips_share_fail_no_type";
        public static final String bn_tips_share_fail_no_wx = "bn_tips_share_fail_no_wx";
        public static final String bn_tips_share_fail_page_error = "bn_tips_share_fail_page_error";
        public static final String bn_tips_share_success = "bn_tips_share_success";
        public static final String bn_tips_show_ad_now = "bn_tips_show_ad_now";
        public static final String bn_tips_start_download = "bn_tips_start_download";
    }

    /**
     * Layout names. A layout renamed in the resources must be renamed here too, since nothing ties
     * the two together at compile time.
     */
    public static final class layout {
        public static final String bn_dialog_pay = "bn_dialog_pay";
        public static final String yh_barwebview = "yh_barwebview";
    }

    /**
     * View id names. ExampleRun finds the pay dialog's close control through UIManager.getID with
     * the literal bn_iv_close rather than this constant, so a rename must change both.
     */
    public static final class id {
        public static final String bn_btn_ok = "bn_btn_ok";
        public static final String bn_iv_ali_buyment_select = "bn_iv_ali_buyment_select";
        public static final String bn_iv_close = "bn_iv_close";
        public static final String bn_iv_wx_buyment_select = "bn_iv_wx_buyment_select";
        public static final String bn_rl_buy_alipay = "bn_rl_buy_alipay";
        public static final String bn_rl_buy_wx = "bn_rl_buy_wx";
        public static final String bn_tv_ali_text = "bn_tv_ali_text";
        public static final String bn_tv_product_amount = "bn_tv_product_amount";
        public static final String bn_tv_product_name = "bn_tv_product_name";
        public static final String bn_tv_wx_text = "bn_tv_wx_text";
        public static final String yh_fl_content = "yh_fl_content";
        public static final String yh_iv_back = "yh_iv_back";
        public static final String yh_iv_close = "yh_iv_close";
        public static final String yh_iv_update = "yh_iv_update";
        public static final String yh_rl_title = "yh_rl_title";
        public static final String yh_tv_title = "yh_tv_title";
    }

    /**
     * Drawable names. As in every group here, a changed value reaches callers only after they are
     * recompiled, because the constants are inlined.
     */
    public static final class drawable {
        public static final String bn_buy_select = "bn_buy_select";
        public static final String bn_buy_unselect = "bn_buy_unselect";
        public static final String test_logo = "test_logo";
    }
}
