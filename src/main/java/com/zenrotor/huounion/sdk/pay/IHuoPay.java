/*
 * Contract for a payment method picked in the web cashier: startPay charges money for payInfo, and
 * the other methods receive events from the host activity.
 */
package com.zenrotor.huounion.sdk.pay;

import android.app.Activity;
import android.content.Intent;

/**
 * H5收银台选定的支付方式，实现类为 pay.&lt;channel&gt;.&lt;Channel&gt;Impl
 */
public interface IHuoPay {
    void startPay(Activity activity, PayResultListener listener, float money, PayInfo payInfo);

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestory();
}
