/*
 * Pairs the game's order with the server's reply for it, and is what HuoUnionHelper.pay hands to
 * the pay plugin. OrderInfo's snake_case fields match the server's JSON keys and are read through
 * getters.
 */
package com.zenrotor.huounion.sdk.pay;

/**
 * 游戏的订单和联运服务器为它生成的订单
 */
public class PayInfoWrapper {
    public PayInfo payInfo;
    public OrderInfo orderInfo;

    public PayInfoWrapper(PayInfo payInfo, OrderInfo orderInfo) {
        this.payInfo = payInfo;
        this.orderInfo = orderInfo;
    }

    public static class OrderInfo {
        private String order_id;
        private String pay_url;

        public String getOrderId() {
            return order_id;
        }

        public String getPayUrl() {
            return pay_url;
        }
    }
}
