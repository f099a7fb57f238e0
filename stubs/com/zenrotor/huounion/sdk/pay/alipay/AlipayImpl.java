// Stand-in for the alipay payment of the H5 cashier (billing is not rebuilt here): every payment
// answers unpaid through the listener's payFail.
package com.zenrotor.huounion.sdk.pay.alipay;

import android.app.Activity;
import android.content.Intent;

import com.zenrotor.huounion.sdk.pay.IHuoPay;
import com.zenrotor.huounion.sdk.pay.PayInfo;
import com.zenrotor.huounion.sdk.pay.PayResultListener;

public class AlipayImpl implements IHuoPay {
    public static int resumed;
    public static int destroyed;
    public static int results;

    @Override
    public void startPay(Activity activity, PayResultListener listener, float money, PayInfo payInfo) {
        listener.payFail(payInfo.getCpOrderId(), money, false, "支付失败");
    }

    @Override
    public void onResume() {
        resumed++;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        results++;
    }

    @Override
    public void onDestory() {
        destroyed++;
    }
}
