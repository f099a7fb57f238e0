/*
 * Loads the SDK configuration on each call from an asset properties file read as UTF-8, and
 * exposes its values by key.
 */
package com.zenrotor.huounion.sdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * SDK的配置，读自 assets/huounion.properties
 */
public class SDKParams extends Properties {
    public static SDKParams load(Context context) {
        SDKParams params = new SDKParams();
        try (InputStream in = context.getAssets().open("huounion.properties")) {
            params.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            LogUtils.e("SDKParams", "huounion.properties: " + e);
        }
        return params;
    }

    public String getString(String key) {
        return getProperty(key);
    }
}
