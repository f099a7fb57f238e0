/*
 * A single shared instance whose getters read app_id and client_key from the SDK parameters on
 * each call; a key missing from the properties gives null.
 */
package com.zenrotor.huounion.sdk.util;

import com.zenrotor.huounion.sdk.HuoUnionSDK;

/**
 * 交给SDK网页的应用信息，取自SDK配置
 */
public class PhoneInfoMap {
    private static final PhoneInfoMap INSTANCE = new PhoneInfoMap();

    public static PhoneInfoMap getInstance() {
        return INSTANCE;
    }

    public String getAppId() {
        return HuoUnionSDK.getInstance().getSDKParams().getString("app_id");
    }

    public String getClientKey() {
        return HuoUnionSDK.getInstance().getSDKParams().getString("client_key");
    }
}
