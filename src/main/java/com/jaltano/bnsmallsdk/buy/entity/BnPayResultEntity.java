/*
 * Carries one order record from the order query as three strings; BnPayModel builds fresh
 * instances holding the decoded text of each field and hands those to its caller.
 */
package com.jaltano.bnsmallsdk.buy.entity;

public class BnPayResultEntity {

    // values arrive Base64-encoded and RC4-encrypted
    private String c2;
    private String xl;
    private String d9;

    public String getC2() {
        return c2;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    public String getD9() {
        return d9;
    }

    public void setD9(String d9) {
        this.d9 = d9;
    }

    public String getXl() {
        return xl;
    }

    public void setXl(String xl) {
        this.xl = xl;
    }
}
