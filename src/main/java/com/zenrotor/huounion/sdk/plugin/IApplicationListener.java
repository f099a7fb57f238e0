/*
 * Application proxy a channel supplies, named by proxy_application and driven by
 * HuoUnionApplication. The base context is handed over in onProxyAttachBaseContext, before
 * onProxyCreate.
 */
package com.zenrotor.huounion.sdk.plugin;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 渠道的Application代理
 */
public interface IApplicationListener {
    void onProxyAttachBaseContext(Application application, Context context);

    void onProxyCreate(Application application);

    void onProxyConfigurationChanged(Configuration newConfig);
}
