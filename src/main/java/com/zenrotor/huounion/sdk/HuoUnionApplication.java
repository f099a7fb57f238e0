/*
 * Loads the SDK parameters as soon as the application gets its base context and stores them in the
 * shared HuoUnionSDK instance. It then creates the class named by the proxy_application parameter
 * and forwards the attach, create and configuration-change callbacks to it. The parameters are
 * stored before any proxy call, so the proxy and later SDK code can read them.
 */
package com.zenrotor.huounion.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.zenrotor.huounion.sdk.plugin.IApplicationListener;
import com.zenrotor.huounion.sdk.util.LogUtils;
import com.zenrotor.huounion.sdk.util.SDKParams;

/**
 * 读取SDK配置，并把Application的生命周期交给渠道的代理(proxy_application)
 */
public class HuoUnionApplication extends Application {
    private IApplicationListener proxy;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SDKParams params = SDKParams.load(base);
        HuoUnionSDK.getInstance().sdkParams = params;
        try {
            // The named class needs a public no-argument constructor and must implement
            // IApplicationListener. Any exception is only logged, and if it happens before the
            // assignment, proxy stays null and the later callbacks are skipped.
            proxy = (IApplicationListener) Class.forName(params.getString("proxy_application")).newInstance();
            proxy.onProxyAttachBaseContext(this, base);
        } catch (Exception e) {
            LogUtils.e("HuoUnionApplication", "proxy_application: " + e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (proxy != null) {
            proxy.onProxyCreate(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (proxy != null) {
            proxy.onProxyConfigurationChanged(newConfig);
        }
    }
}
