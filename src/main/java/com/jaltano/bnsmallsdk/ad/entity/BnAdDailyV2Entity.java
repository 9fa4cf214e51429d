package com.jaltano.bnsmallsdk.ad.entity;

import java.io.Serializable;

/**
 * What an ad statistics entry says about the ad: its position, network, type and network ad id.
 */
public class BnAdDailyV2Entity implements Serializable {
    public String adpos_id;
    public int adunion;
    public int type;
    public String adunionad;
}
