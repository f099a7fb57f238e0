/*
 * Process-wide singleton holding the state the other SDK classes share: the game activity, game
 * callback and SDK parameters set by HuoUnionHelper.init and HuoUnionApplication, the last
 * submitted role, the login tokens and the channel activity listener. Package-private fields are
 * written directly by classes in the same package, while the tokens change only through setters.
 */
package com.zenrotor.huounion.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.plugin.IActivityListener;
import com.zenrotor.huounion.sdk.plugin.IHuoUnionSDKCallback;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.zenrotor.huounion.sdk.util.SDKParams;

/**
 * SDK的全局状态：游戏Activity、配置、回调、角色与登录凭证
 */
public class HuoUnionSDK {
    private static final HuoUnionSDK INSTANCE = new HuoUnionSDK();

    Activity context;
    SDKParams sdkParams;
    IHuoUnionSDKCallback gameCallback;
    HuoUnionUserInfo gameRole;
    private IActivityListener activityListener;
    /**
     * sdkToken is the full credential handed to the game and to pay plugins, while token holds
     * only its cp_user_token string. HuoUnionUserFetcher sets both on login and clears both on
     * logout.
     */
    private UserToken sdkToken;
    private String token;

    public static HuoUnionSDK getInstance() {
        return INSTANCE;
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public IActivityListener getActivityListener() {
        return activityListener;
    }

    public void setActivityListener(IActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    /**
     * Runs the task at once when already on the main thread, and otherwise posts it to the main
     * looper, so callers such as NetworkApi can deliver results from a worker thread.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public HuoUnionUserInfo getGameRole() {
        return gameRole;
    }

    public IHuoUnionSDKCallback getGameCallback() {
        return gameCallback;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserToken getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(UserToken sdkToken) {
        this.sdkToken = sdkToken;
    }

    /**
     * Parses the platform parameter as an integer, for example "3" gives 3. A non-numeric value
     * makes parseInt throw NumberFormatException.
     */
    public int getCurrentPlatform() {
        return Integer.parseInt(sdkParams.getString("platform"));
    }
}
