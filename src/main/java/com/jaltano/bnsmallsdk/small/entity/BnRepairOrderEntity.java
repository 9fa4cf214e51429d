package com.jaltano.bnsmallsdk.small.entity;

/**
 * A paid order that the game has not received yet: platform order id, game order id, product id.
 */
public class BnRepairOrderEntity {

    private String bnOId;
    private String cpOId;
    private String productId;

    public String getBnOId() {
        return bnOId;
    }

    public void setBnOId(String bnOId) {
        this.bnOId = bnOId;
    }

    public String getCpOId() {
        return cpOId;
    }

    public void setCpOId(String cpOId) {
        this.cpOId = cpOId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
