package com.jaltano.bnsmallsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jaltano.bnsmallsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1160;
  public static final String VERSION_NAME = "1.1.6.0";
  // Field from build type: release
  public static final boolean BN_IS_ALL_SDK = true;
  public static final boolean BN_IS_TOU_TIAO_SDK = false;
  public static final boolean BN_IS_GDT_SDK = false;
  public static final boolean BN_IS_XIAO_MI_SDK = false;
  public static final boolean BN_SWITCH_CSJ_SDK = true;
  public static final boolean BN_SWITCH_GDT_SDK = true;
  public static final boolean BN_SWITCH_FACEBOOK_SDK = false;
  public static final boolean BN_SWITCH_GOOGLE_SDK = false;
  public static final String SDK_DOMAIN_NAME = "https://qd.sdk-host.example";
  public static final String SDK_TJ_DOMAIN_NAME = "https://tjqd.sdk-host.example";
  public static final boolean IS_BN_AD_SDK = false;
  // Field from default config.
  public static final boolean IS_OVERSEAS_SDK = false;
}
