/*
 * Mutable bean of Strings that the game fills through setters. Nothing is validated here, so the
 * checks live with the caller; for instance, BuyManager.buy rejects a null info or an empty
 * cpOrderID or productID.
 */
package com.jaltano.bnsmallsdk.buy.entity;

/**
 * 游戏下单信息，由游戏创建后传给 BnQdSDK.buy
 * amount 单位为分（"1990" 即 19.9 元）
 */
public class PayOrderInfo {

    private String cpOrderID;// 游戏订单号
    /**
     * Kept as text rather than a number: this class does no parsing or range check on it.
     */
    private String amount;// 金额（分）
    private String productName;// 商品名称
    private String productID;// 商品id
    private String notifyUrl;// 游戏服务端回调地址
    private String serverID;// 区服id
    private String roleID;// 角色id
    private String roleName;// 角色名

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * BuyManager.buy hands this id to GooglePlayManager.launchPay, and after a paid result it
     * returns the id to the game together with cpOrderID.
     */
    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
