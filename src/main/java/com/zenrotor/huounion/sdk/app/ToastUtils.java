/*
 * Shows a short toast on the game activity stored in HuoUnionSDK, so init must have run first.
 */
package com.zenrotor.huounion.sdk.app;

import android.widget.Toast;

import com.zenrotor.huounion.sdk.HuoUnionSDK;

public class ToastUtils {
    public static void show(String msg) {
        Toast.makeText(HuoUnionSDK.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
