/*
 * Product and order fields for a payment. They are protected so that Order can set them, are read
 * through the getters here, and are serialized by NetworkApi as the pay request body.
 */
package com.zenrotor.huounion.sdk.pay;

/**
 * 支付信息：游戏下单的商品，也是H5收银台回传的支付参数
 */
public class PayInfo {
    protected float productPrice;
    protected String cpOrderId;
    protected String productId;
    protected int productCnt;
    protected String productName;
    protected String productDesc;
    protected String currency;
    protected int isStandard;
    protected String ext;
    protected String channel;

    public float getProductPrice() {
        return productPrice;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public int getProductCnt() {
        return productCnt;
    }

    public String getProductName() {
        return productName;
    }

    public String getChannel() {
        return channel;
    }
}
