/*
 * Payment plugin that, for any method asked about, hands the order to a web checkout screen. pay
 * switches to the main thread and opens RKWebPayActivity with the order id, pay URL, price and
 * product name from the wrapper.
 */
package com.zenrotor.huounion.sdk.innersdk;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.domain.NotProguard;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.pay.IPay;
import com.zenrotor.huounion.sdk.pay.PayInfoWrapper;
import com.zenrotor.huounion.sdk.ui.RKWebPayActivity;

@NotProguard
public class RKInnerPayImpl implements IPay {
    public static final int PLUGIN_TYPE = 4;

    @Override
    public boolean isSupportMethod(String method) {
        // Every method string is accepted, so this plugin never declines a payment route.
        return true;
    }

    @Override
    public void pay(final PayInfoWrapper payInfoWrapper, UserToken token) {
        // Starting an activity is done on the main thread, since pay may be called from elsewhere.
        HuoUnionSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RKWebPayActivity.start(HuoUnionSDK.getInstance().getContext(),payInfoWrapper.orderInfo.getOrderId(),payInfoWrapper.orderInfo.getPayUrl(),
                        payInfoWrapper.payInfo.getProductPrice(),payInfoWrapper.payInfo.getProductName());
            }
        });
    }
}
