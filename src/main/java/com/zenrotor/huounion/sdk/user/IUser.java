/*
 * Declares what a channel user plugin offers: login, switching, logout, account center, float
 * button, role reporting, and a per-method support query.
 */
package com.zenrotor.huounion.sdk.user;

/**
 * 渠道用户插件
 */
public interface IUser {
    boolean isSupportMethod(String method);

    void login();

    void switchLogin();

    void showAccountCenter();

    void logout();

    void showFloatButton();

    void hideFloatButton();

    void submitRoleEvent(HuoUnionUserInfo userInfo);
}
