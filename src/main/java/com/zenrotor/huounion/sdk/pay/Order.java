/*
 * Order the game fills through setters before calling HuoUnionHelper.pay. It inherits all its
 * fields from PayInfo, adds only write access, and leaves channel unset. NetworkApi sends the
 * whole object as the pay request body, so the values set here reach the server.
 */
package com.zenrotor.huounion.sdk.pay;

/**
 * 游戏发起的订单
 */
public class Order extends PayInfo {
    public void setProductPrice(float productPrice) {
        this.productPrice = productPrice;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductCnt(int productCnt) {
        this.productCnt = productCnt;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setIsStandard(int isStandard) {
        this.isStandard = isStandard;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
