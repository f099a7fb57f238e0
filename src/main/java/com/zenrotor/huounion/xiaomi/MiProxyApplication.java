/*
 * Hooks the Xiaomi channel into the application lifecycle. When the application is created, it
 * initializes the Mi game SDK with HuoUnionSDK's parameters; the attach and configuration hooks do
 * nothing.
 */
package com.zenrotor.huounion.xiaomi;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.plugin.IApplicationListener;

/**
 * description: xiaomi
 */
public class MiProxyApplication implements IApplicationListener {
    @Override
    public void onProxyAttachBaseContext(Application application, Context context) {

    }

    @Override
    public void onProxyCreate(Application application) {
        // The parameters may be null, and initSdk then passes an empty app id and key.
        MiSdkManager.getInstance().initSdk(HuoUnionSDK.getInstance().getSDKParams(), application);
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }
}
