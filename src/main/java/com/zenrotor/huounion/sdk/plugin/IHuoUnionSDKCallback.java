/*
 * Results the SDK sends to the game. For example, pay and login failures from the union server
 * arrive as -1, a submitted role arrives as 1, and onExitGameResult gets 1, 0 or -1.
 */
package com.zenrotor.huounion.sdk.plugin;

import com.zenrotor.huounion.sdk.domain.pojo.UserToken;

/**
 * 游戏接收SDK结果的回调
 */
public interface IHuoUnionSDKCallback {
    void onInitResult(int result, String msg);

    void onLoginSuccess(UserToken userToken);

    void onLoginFail(int resultCode, String msg);

    void onLogoutFinished(int resultCode);

    void onExitGameResult(int resultCode);

    void submitRoleEventResult(int resultCode, String msg);

    void onPaySuccess();

    void onPayFail(int resultCode, String msg);
}
