package com.jaltano.bnsmallsdk.share.entity;

/**
 * One entry of the share dialog: the name shown and the share type (0 WeChat, 1 Moments, 2 QQ,
 * 3 QZone) passed to BnShareSdk.share.
 */
public class ShareViewEntity {
    public String name;
    public int type;
}
