/*
 * Delivers channel init and exit results to the game. An init result that arrives before the game
 * callback is registered is kept in two static fields and replayed by HuoUnionHelper.init through
 * deliverPendingResult.
 */
package com.zenrotor.huounion.sdk.app;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.event.EventReporter;
import com.zenrotor.huounion.sdk.plugin.IHuoUnionSDKCallback;

/**
 * 把渠道的初始化和退出结果交给游戏
 */
public class HuoUnionAppFetcher {
    /**
     * Only the latest early result is kept; a second call before init overwrites the first.
     */
    private static Integer pendingCode;
    private static String pendingMsg;

    /**
     * 渠道初始化结果；游戏还没调用init时先保存，init时再交给游戏
     */
    public static void onResult(int code, String msg) {
        IHuoUnionSDKCallback callback = HuoUnionSDK.getInstance().getGameCallback();
        if (callback == null) {
            pendingCode = code;
            pendingMsg = msg;
            return;
        }
        EventReporter.getInstance().submitEvent(EventReporter.INIT_EVENT, code == 1, msg);
        callback.onInitResult(code, msg);
    }

    public static void deliverPendingResult() {
        if (pendingCode != null) {
            // Cleared before the replay, so a repeated call cannot deliver the same result twice.
            int code = pendingCode;
            pendingCode = null;
            onResult(code, pendingMsg);
        }
    }

    /**
     * true becomes code 1 for the game, and false becomes code 0.
     */
    public static void onExistResult(boolean exit) {
        HuoUnionSDK.getInstance().getGameCallback().onExitGameResult(exit ? 1 : 0);
    }
}
