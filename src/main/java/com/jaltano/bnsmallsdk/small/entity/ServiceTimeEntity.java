package com.jaltano.bnsmallsdk.small.entity;

/**
 * Answer of service-time: the server's unix seconds, RC4 with the app secret then Base64.
 */
public class ServiceTimeEntity {

    private String service_time;

    public String getService_time() {
        return service_time;
    }
}
