/*
 * Reports a channel payment outcome both to the event log and to the game. A failure passes on its
 * code and message; a success logs the order id but passes no data to the game.
 */
package com.zenrotor.huounion.sdk.pay;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.event.EventReporter;

/**
 * 把渠道的支付结果交给游戏
 */
public class HuoUnionPayFetcher {
    public static void onChannelPayResult(int code, String msg) {
        EventReporter.getInstance().submitEvent(EventReporter.PAY_EVENT, false, msg);
        HuoUnionSDK.getInstance().getGameCallback().onPayFail(code, msg);
    }

    public static void onChannelPaySuccess(String orderId) {
        EventReporter.getInstance().submitEvent(EventReporter.PAY_EVENT, true, orderId);
        HuoUnionSDK.getInstance().getGameCallback().onPaySuccess();
    }
}
