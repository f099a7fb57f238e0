/*
 * Maps HuoUnion's user calls onto MiSdkManager. Constructing it runs setupActivity, login and
 * switchLogin start a Mi login, and logout only reports a finished logout with 0, without calling
 * the Mi SDK.
 */
package com.zenrotor.huounion.xiaomi;

import android.app.Activity;
import android.util.Log;

import com.zenrotor.huounion.sdk.app.ToastUtils;
import com.zenrotor.huounion.sdk.user.HuoUnionUserFetcher;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.zenrotor.huounion.sdk.user.IUser;

/**
 * 小米渠道用户实现
 */
public class UserImpl implements IUser {

    public UserImpl(Activity activity) {
        MiSdkManager.getInstance().setupActivity();
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Claims support for any method name.
        return true;
    }

    @Override
    public void login() {
        Log.e("login", "login--");


        MiSdkManager.getInstance().startLogin(false);
    }

    @Override
    public void switchLogin() {
        // Reports the logout first, then starts a login flagged as a switch, so every result
        // carries isSwitchLogin true.
        logout();

        MiSdkManager.getInstance().startLogin(true);
    }

    @Override
    public void showAccountCenter() {
        ToastUtils.show("请从小助手进入账号中心");

    }

    @Override
    public void logout() {
        HuoUnionUserFetcher.onLogoutFinished(0);
    }

    @Override
    public void showFloatButton() {
        //NO-OP
    }

    @Override
    public void hideFloatButton() {
        //NO-OP
    }

    @Override
    public void submitRoleEvent(HuoUnionUserInfo userInfo) {
    }

}
