/*
 * Stand-in platform server (test/example helper, plain JDK): its mutable settings. Every field is
 * read per request, so a test may change one between calls. The defaults make every job work out
 * of the box; URLs point back at the server (see PlatformServer).
 */
package com.jaltano.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Config {

    /** real_name.state of initial: "1" asks for the real-name check. */
    public String realNameState = "0";
    /** update.state of initial: "1" flags an update. */
    public String updateState = "0";
    /** update.update_type: "1" optional, "2" forced. */
    public String updateType = "1";
    public String updateMsg = "发现新版本，请更新后继续游戏";
    public String updateLink;

    public String wxShareAppId = "wx_test_appid";
    public String qqShareAppId = "qq_test_appid";
    public String adCsjAppId = "csj_test_appid";
    public String adGdtAppId = "gdt_test_appid";
    public String adGgAppId = "gg_test_appid";

    public String shareTitle = "一起来玩小游戏";
    public String shareText = "我正在玩这个小游戏，快来和我一起玩吧！";
    public String shareLink;
    public String shareImage;

    /** get-currency answer. */
    public List<Product> products = new ArrayList<>();

    /** ads/obtain-v2 answer per adpos_id. */
    public Map<String, List<Ad>> ads = new LinkedHashMap<>();

    /** Test hook: API path → the data answered with code 1 in place of the endpoint's own (null: no data). */
    public Map<String, Object> successData = new LinkedHashMap<>();

    /** One product of get-currency; field names are the JSON keys. */
    public static class Product {
        public String cp_pid;
        public String ga_pid;
        public String price;

        public Product(String cp_pid, String ga_pid, String price) {
            this.cp_pid = cp_pid;
            this.ga_pid = ga_pid;
            this.price = price;
        }
    }

    /** One ad of ads/obtain-v2 (AdObtainV2Entity); field names are the JSON keys. */
    public static class Ad {
        public int type;
        public int adunion_id;
        public String adunion_adid;
        public int price_attribute;
        public int sort = 1;
        public AdInfo bn_adinfo = new AdInfo();

        public Ad(int type, int adunion_id, String adunion_adid) {
            this.type = type;
            this.adunion_id = adunion_id;
            this.adunion_adid = adunion_adid;
        }
    }

    /** bn_adinfo: what the SDK's own ads (adunion 3) show and where a click leads. */
    public static class AdInfo {
        public String cover;
        public String video;
        /** "1" download the APK at jump_url, "2" open the web page at jump_url, "4" nothing. */
        public String jump_type;
        public String jump_url;
        public String app_title;
        public String app_icon;
        public String package_name;
        public String monitor_url;
    }

    Config(String baseUrl) {
        updateLink = baseUrl + "/files/app.apk";
        shareLink = baseUrl + "/ad/page.html";
        shareImage = baseUrl + "/files/icon.png";

        products.addAll(Arrays.asList(
                new Product("cp_gold_60", "com.example.game.gold60", "6.00"),
                new Product("cp_gold_300", "com.example.game.gold300", "30.00"),
                new Product("cp_vip_month", "com.example.game.vipmonth", "19.90")));

        putAd(baseUrl, "pos_video_csj", 1, 1, null);
        putAd(baseUrl, "pos_video_gdt", 1, 2, null);
        putAd(baseUrl, "pos_video_bn", 1, 3, "1");
        putAd(baseUrl, "pos_full_csj", 6, 1, null);
        putAd(baseUrl, "pos_banner_csj", 2, 1, null);
        putAd(baseUrl, "pos_banner_gdt", 2, 2, null);
        putAd(baseUrl, "pos_splash_csj", 3, 1, null);
        putAd(baseUrl, "pos_splash_gdt", 3, 2, null);
        putAd(baseUrl, "pos_float_web", 5, 3, "2");
        putAd(baseUrl, "pos_float_apk", 5, 3, "1");
        putAd(baseUrl, "pos_info_csj", 7, 1, null);
    }

    /** An ad for adposId; the SDK's own ads (jumpType set) get cover, video, app and jump data. */
    private void putAd(String baseUrl, String adposId, int type, int adunionId, String jumpType) {
        Ad ad = new Ad(type, adunionId, adposId.replace("pos_", "adid_"));
        ad.bn_adinfo.monitor_url = baseUrl + "/monitor?src=" + adposId;
        if (jumpType != null) {
            ad.bn_adinfo.cover = baseUrl + "/files/cover.png";
            ad.bn_adinfo.video = baseUrl + "/files/video.mp4";
            ad.bn_adinfo.jump_type = jumpType;
            ad.bn_adinfo.jump_url = "2".equals(jumpType) ? baseUrl + "/ad/page.html" : baseUrl + "/files/app.apk";
            ad.bn_adinfo.app_title = "示例应用";
            ad.bn_adinfo.app_icon = baseUrl + "/files/icon.png";
            ad.bn_adinfo.package_name = "com.example.adapp";
        }
        List<Ad> list = new ArrayList<>();
        list.add(ad);
        ads.put(adposId, list);
    }
}
