/*
 * Receives a failed payment's order id, amount, a query flag and a message.
 */
package com.zenrotor.huounion.sdk.pay;

public interface PayResultListener {
    void payFail(String orderId, float money, boolean queryOrder, String msg);
}
