/*
 * Entry point the game calls. init records the game activity and callback in the shared
 * HuoUnionSDK state, builds the user and pay plugins from class names in the SDK parameters, and
 * asks the union server for its RSA key. Login, switch, logout, float button and role calls then
 * go to the user plugin, while pay first creates an order on the server and only then hands it to
 * a pay plugin. Activity callbacks such as onActivityResult and onNewIntent are forwarded to the
 * channel listener registered in HuoUnionSDK, if there is one. init must run before any other
 * call, because the plugins and the game callback are set there.
 */
package com.zenrotor.huounion.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenrotor.huounion.sdk.app.HuoUnionAppFetcher;
import com.zenrotor.huounion.sdk.domain.BaseServerCallback;
import com.zenrotor.huounion.sdk.domain.NetworkApi;
import com.zenrotor.huounion.sdk.domain.pojo.Result;
import com.zenrotor.huounion.sdk.event.EventReporter;
import com.zenrotor.huounion.sdk.innersdk.RKInnerPayImpl;
import com.zenrotor.huounion.sdk.pay.HuoUnionPayFetcher;
import com.zenrotor.huounion.sdk.pay.IPay;
import com.zenrotor.huounion.sdk.pay.Order;
import com.zenrotor.huounion.sdk.pay.PayInfoWrapper;
import com.zenrotor.huounion.sdk.pay.RKCommonJsForWeb;
import com.zenrotor.huounion.sdk.plugin.IActivityListener;
import com.zenrotor.huounion.sdk.plugin.IHuoUnionSDKCallback;
import com.zenrotor.huounion.sdk.user.HuoUnionUserFetcher;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.zenrotor.huounion.sdk.user.IUser;
import com.zenrotor.huounion.sdk.util.LogUtils;
import com.zenrotor.huounion.sdk.util.PermissionUtils;
import com.zenrotor.huounion.sdk.util.PhoneInfoMap;

/**
 * 游戏调用SDK的入口
 */
public class HuoUnionHelper {
    private static final String TAG = "HuoUnionHelper";
    /**
     * Eager singleton, so the plugin fields below live as long as the process.
     */
    private static final HuoUnionHelper INSTANCE = new HuoUnionHelper();

    private IUser userPlugin;
    private IPay payPlugin;

    public static HuoUnionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * debug is stored in LogUtils.debug for the whole process. The server request is asynchronous,
     * so the RSA key fields stay unset until onSuccess runs on the main thread. The pending
     * channel init result is delivered last, after gameCallback is set, so it reaches the game.
     */
    public void init(Activity activity, IHuoUnionSDKCallback callback, boolean debug) {
        HuoUnionSDK sdk = HuoUnionSDK.getInstance();
        sdk.context = activity;
        sdk.gameCallback = callback;
        LogUtils.debug = debug;
        EventReporter.getInstance().recordEvent(EventReporter.INIT_EVENT, PhoneInfoMap.getInstance().getAppId());
        // Either plugin is null if its class cannot be built; the error is only logged.
        userPlugin = (IUser) newPlugin("user_plugin", activity);
        payPlugin = (IPay) newPlugin("pay_plugin", activity);
        NetworkApi.getInstance().init().enqueue(new BaseServerCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data, String msg) {
                Configs.RSA_PUBLIC_KEY = data.get("rsa_public_key").getAsString();
                // The key is copied into both Configs and RKCommonJsForWeb, so the native code and
                // the web bridge read the same value.
                RKCommonJsForWeb.RSA_PUBLIC_KEY = Configs.RSA_PUBLIC_KEY;
            }

            @Override
            public void onError(Result<JsonObject> result, String msg) {
                LogUtils.e(TAG, "init: " + msg);
            }
        });
        HuoUnionAppFetcher.deliverPendingResult();
    }

    /**
     * Loads the class named by the given SDK parameter and calls its public constructor that takes
     * an Activity. Any failure, such as a missing class or constructor, is logged and gives null.
     */
    private Object newPlugin(String key, Activity activity) {
        try {
            return Class.forName(HuoUnionSDK.getInstance().getSDKParams().getString(key))
                    .getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            LogUtils.e(TAG, key + ": " + e);
            return null;
        }
    }

    public void login() {
        EventReporter.getInstance().recordEvent(EventReporter.LOGIN_EVENT, "");
        userPlugin.login();
    }

    public void switchLogin() {
        EventReporter.getInstance().recordEvent(EventReporter.SWITCH_LOGIN_EVENT, "");
        // Set before the plugin call so that the next login result is reported as a switch-login
        // event by HuoUnionUserFetcher, which clears the flag again.
        HuoUnionUserFetcher.switching = true;
        userPlugin.switchLogin();
    }

    public void logout() {
        EventReporter.getInstance().recordEvent(EventReporter.LOGOUT_EVENT, "");
        userPlugin.logout();
    }

    public void showFloatButton() {
        userPlugin.showFloatButton();
    }

    public void hideFloatButton() {
        userPlugin.hideFloatButton();
    }

    /**
     * Stores the role in HuoUnionSDK and passes it to the user plugin. It then reports success to
     * the event log and to the game, without waiting for any result from the plugin.
     */
    public void submitRoleEvent(HuoUnionUserInfo userInfo) {
        EventReporter.getInstance().recordEvent(EventReporter.SUBMIT_ROLE_EVENT, new Gson().toJson(userInfo));
        HuoUnionSDK.getInstance().gameRole = userInfo;
        userPlugin.submitRoleEvent(userInfo);
        EventReporter.getInstance().submitEvent(EventReporter.SUBMIT_ROLE_EVENT, true, "提交成功");
        HuoUnionSDK.getInstance().getGameCallback().submitRoleEventResult(1, "提交成功");
    }

    /**
     * Sends the order to the union server first. Only after the server returns an order id and pay
     * URL does a pay plugin get the combined PayInfoWrapper together with the current login token.
     * A server error goes straight to the game as a payment failure with code -1.
     */
    public void pay(final Order order) {
        EventReporter.getInstance().recordEvent(EventReporter.PAY_EVENT, order.getCpOrderId());
        NetworkApi.getInstance().pay(order).enqueue(new BaseServerCallback<PayInfoWrapper.OrderInfo>() {
            @Override
            public void onSuccess(PayInfoWrapper.OrderInfo orderInfo, String msg) {
                HuoUnionSDK sdk = HuoUnionSDK.getInstance();
                // When the platform parameter equals RKInnerPayImpl.PLUGIN_TYPE, a fresh
                // RKInnerPayImpl handles the payment; otherwise the channel pay plugin made in
                // init does.
                IPay pay = sdk.getCurrentPlatform() == RKInnerPayImpl.PLUGIN_TYPE ? new RKInnerPayImpl() : payPlugin;
                pay.pay(new PayInfoWrapper(order, orderInfo), sdk.getSdkToken());
            }

            @Override
            public void onError(Result<PayInfoWrapper.OrderInfo> result, String msg) {
                HuoUnionPayFetcher.onChannelPayResult(-1, msg);
            }
        });
    }

    /**
     * The channel listener gets the back press first. When there is no listener, or it returns
     * false, the game receives -1; a confirmed exit in showDefaultExitUI sends 1 instead.
     */
    public void exitGame() {
        IActivityListener listener = HuoUnionSDK.getInstance().getActivityListener();
        if (listener == null || !listener.onBackPressed()) {
            HuoUnionSDK.getInstance().getGameCallback().onExitGameResult(-1);
        }
    }

    /**
     * Uses the activity stored by init as the dialog context. Only the exit button reports to the
     * game, and cancel just closes the dialog.
     */
    public void showDefaultExitUI() {
        new AlertDialog.Builder(HuoUnionSDK.getInstance().getContext())
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HuoUnionSDK.getInstance().getGameCallback().onExitGameResult(1);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Finishes the activity and then kills the current process, so nothing after this call runs.
     */
    public void killGame(Activity activity) {
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    public void onRestart() {
        IActivityListener listener = HuoUnionSDK.getInstance().getActivityListener();
        if (listener != null) {
            listener.onRestart();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IActivityListener listener = HuoUnionSDK.getInstance().getActivityListener();
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The channel listener sees the result first, and PermissionUtils always gets it afterwards,
     * even when no listener is registered.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        IActivityListener listener = HuoUnionSDK.getInstance().getActivityListener();
        if (listener != null) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onNewIntent(Intent intent) {
        IActivityListener listener = HuoUnionSDK.getInstance().getActivityListener();
        if (listener != null) {
            listener.onNewIntent(intent);
        }
    }
}
