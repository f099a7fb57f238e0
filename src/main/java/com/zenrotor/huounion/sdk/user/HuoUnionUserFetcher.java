/*
 * Completes a channel login. accountSuccess sends the channel uid and token to the union server,
 * and a verified reply is turned into a UserToken, stored in HuoUnionSDK and passed to the game.
 * The static switching flag, set by HuoUnionHelper.switchLogin, decides whether the outcome is
 * reported as a login or a switch-login event, and it is cleared once that outcome is reported.
 * Logout clears both stored tokens before telling the game.
 */
package com.zenrotor.huounion.sdk.user;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.domain.BaseServerCallback;
import com.zenrotor.huounion.sdk.domain.NetworkApi;
import com.zenrotor.huounion.sdk.domain.pojo.Mem;
import com.zenrotor.huounion.sdk.domain.pojo.Result;
import com.zenrotor.huounion.sdk.domain.pojo.User;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.event.EventReporter;

/**
 * 渠道登录结果经联运服务器验证后交给游戏
 */
public class HuoUnionUserFetcher {
    /**
     * 切换账号进行中：下一次登录结果记为切换账号事件
     */
    public static boolean switching;

    public static void accountSuccess(Mem mem) {
        NetworkApi.getInstance().login(mem).enqueue(new BaseServerCallback<User>() {
            @Override
            public void onSuccess(User user, String msg) {
                onUserVerifySuccess(user.cp_mem_id, user);
            }

            @Override
            public void onError(Result<User> result, String msg) {
                accountResult(-1, msg, switching);
            }
        });
    }

    public static void onUserVerifySuccess(String cp_mem_id, User user) {
        UserToken token = new UserToken();
        token.cp_mem_id = cp_mem_id;
        token.cp_user_token = user.cp_user_token;
        // Both the full token and its bare string are stored before the game is notified, so a pay
        // call made from onLoginSuccess already sees them.
        HuoUnionSDK.getInstance().setSdkToken(token);
        HuoUnionSDK.getInstance().setToken(user.cp_user_token);
        notifyGameLoginSuccess();
    }

    public static void notifyGameLoginSuccess() {
        UserToken token = HuoUnionSDK.getInstance().getSdkToken();
        // The flag is read and cleared before the game callback runs, so a switchLogin started
        // from within onLoginSuccess is not wiped.
        String event = switching ? EventReporter.SWITCH_LOGIN_EVENT : EventReporter.LOGIN_EVENT;
        switching = false;
        EventReporter.getInstance().submitEvent(event, true, token.cp_mem_id);
        HuoUnionSDK.getInstance().getGameCallback().onLoginSuccess(token);
    }

    /**
     * isSwitch comes from the caller, and the flag is cleared only when it is true, so a plain
     * login failure leaves a pending switch in place.
     */
    public static void accountResult(int code, String msg, boolean isSwitch) {
        if (isSwitch) {
            switching = false;
        }
        EventReporter.getInstance().submitEvent(isSwitch ? EventReporter.SWITCH_LOGIN_EVENT : EventReporter.LOGIN_EVENT, false, msg);
        HuoUnionSDK.getInstance().getGameCallback().onLoginFail(code, msg);
    }

    public static void onLogoutFinished(int code) {
        HuoUnionSDK.getInstance().setSdkToken(null);
        HuoUnionSDK.getInstance().setToken(null);
        // A code of zero or above is reported as success, so 0 counts as success and -1 as
        // failure.
        EventReporter.getInstance().submitEvent(EventReporter.LOGOUT_EVENT, code >= 0, "" + code);
        HuoUnionSDK.getInstance().getGameCallback().onLogoutFinished(code);
    }
}
