/*
 * Drives the Xiaomi game SDK for the HuoUnion channel through one shared instance.
 * MiProxyApplication calls initSdk when the application is created. UserImpl's constructor calls
 * setupActivity, which registers this object as HuoUnionSDK's activity listener and asks for
 * phone-state and storage permissions, and UserImpl's login methods call startLogin. Outcomes go
 * back through HuoUnionAppFetcher or HuoUnionUserFetcher instead of being returned. Of the
 * lifecycle hooks, only back press, destroy and permission results do anything.
 */
package com.zenrotor.huounion.xiaomi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.app.HuoUnionAppFetcher;
import com.zenrotor.huounion.sdk.app.ToastUtils;
import com.zenrotor.huounion.sdk.domain.pojo.Mem;
import com.zenrotor.huounion.sdk.plugin.IActivityListener;
import com.zenrotor.huounion.sdk.user.HuoUnionUserFetcher;
import com.zenrotor.huounion.sdk.util.LogUtils;
import com.zenrotor.huounion.sdk.util.PermissionUtils;
import com.zenrotor.huounion.sdk.util.PhoneUtil;
import com.zenrotor.huounion.sdk.util.SDKParams;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

/**
 * description: 小米渠道SDK管理：初始化、登录及活动生命周期
 */
public class MiSdkManager implements IActivityListener {

    /**
     * 静态内部类持有单例
     */
    public static class InstanceHolder {
        /**
         * Created when the holder class is initialized, which the first getInstance call triggers;
         * JVM class initialization runs it once, even across threads.
         */
        private static MiSdkManager INSTANCE = new MiSdkManager();
    }

    public static MiSdkManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Message reported with result -1 when phone-state or storage permission is missing or
     * refused.
     */
    private static String permissionHint = "游戏需要读取手机状态以及SDCard存储权限";

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Clears the static reference that PayImpl's constructor sets, once the activity reports
        // destroy.
        PayImpl.instance = null;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.i("onRequestPermissionsResult requestCode=" + requestCode);
    }

    @Override
    public boolean onBackPressed() {
        // Without a current activity the exit dialog cannot be shown, so false leaves the back
        // press unhandled.
        Activity activity = HuoUnionSDK.getInstance().getContext();
        if (activity == null) {
            return false;
        }
        // The Mi SDK shows its own exit confirmation and answers later in onExit, so true is
        // returned at once to claim the back press, and the answer reaches onExistResult as a
        // boolean.
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            public void onExit(int code) {
                // 10001 表示确认退出
                HuoUnionAppFetcher.onExistResult(code == 10001);
            }
        });
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * With null parameters, app_id and app_key stay empty strings and Init is still called with
     * them.
     */
    public void initSdk(SDKParams paras, final Application application) {
        String appID = "";
        String appKey = "";

        Log.d("huounion xiaomi", "paras loaded=" + (paras != null));
        if (paras != null) {
            appID = paras.getString("app_id");
            appKey = paras.getString("app_key");
        }
        Log.d("huounion xiaomi", "initSDK");
        try {
            MiAppInfo appInfo = new MiAppInfo();
            appInfo.setAppId(appID);
            appInfo.setAppKey(appKey);

            // The init callback reports result 1 for every code it receives; the code itself is
            // only logged.
            MiCommplatform.Init(application, appInfo, new OnInitProcessListener() {
                public void finishInitProcess(final List<String> permissions, int code) {
                    Log.d("huounion xiaomi", "xiaomi init code:" + code);
                    HuoUnionAppFetcher.onResult(1, "初始化成功");
                }
            });
        } catch (Exception e) {
            // An exception here is only logged, so HuoUnionAppFetcher receives no result in that
            // case.
            e.printStackTrace();
            Log.d("huounion xiaomi", " error initSDK", e);
        }
    }

    /**
     * Needs HuoUnionSDK's current activity. Without one it reports a failed non-switch login and
     * registers nothing.
     */
    public void setupActivity() {
        Log.d("huounion xiaomi", " onActivityCreate");
        if (HuoUnionSDK.getInstance().getContext() == null) {
            HuoUnionUserFetcher.accountResult(-1, "登录失败", false);
        } else {
            // From here on HuoUnionSDK routes lifecycle events such as back press and destroy to
            // this manager.
            HuoUnionSDK.getInstance().setActivityListener(this);

            //缺少必要的敏感权限时去申请
            if (!PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Before Android 6.0 permissions can't be requested at runtime, so the user is
                // told and sent to the app's settings page instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    HuoUnionAppFetcher.onResult(-1, permissionHint);
                    PermissionUtils.launchAppDetailsSettings();
                } else {
                    PermissionUtils.permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .callback(
                                    new PermissionUtils.FullCallback() {
                                        @Override
                                        public void onGranted(List<String> permissionsGranted) {
                                            LogUtils.i("huounion xiaomi 所有权限均已获得");
                                        }

                                        @Override
                                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                            LogUtils.i("huounion xiaomi部分权限未获得");
                                            HuoUnionAppFetcher.onResult(-1, permissionHint);
                                        }
                                    }).request();
                }
            }
        }
    }

    /**
     * Preconditions are checked in order: a missing activity, then a missing network, each fails
     * at once with -1 and never reaches the Mi SDK. isSwitchLogin is passed to every
     * accountResult, so the caller can tell a switch from a first login.
     */
    public void startLogin(boolean isSwitchLogin) {
        Log.d("huounion xiaomi", " login");
        Activity activity = HuoUnionSDK.getInstance().getContext();
        if (activity == null) {
            HuoUnionUserFetcher.accountResult(-1, "登录失败", isSwitchLogin);
        } else if (!PhoneUtil.isNetworkAvailable()) {
            HuoUnionUserFetcher.accountResult(-1, "网络不给力", isSwitchLogin);
        } else {
            try {
                //调用sdk的登陆接口
                MiCommplatform.getInstance().miLogin(activity,
                        new OnLoginProcessListener() {
                            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                                // Code 0 succeeds with a Mem of uid and session id. -12 reports 0
                                // as cancelled. -18006 only shows a toast, leaving the login
                                // already in progress to finish. -104 and -50 report logout
                                // finished with 1, and -103 with -1. Any other code is a -1
                                // failure.
                                switch (code) {
                                    // 操作成功
                                    case 0:
                                        String uid = miAccountInfo.getUid();
                                        String sessionId = miAccountInfo.getSessionId();
                                        HuoUnionUserFetcher.accountSuccess(new Mem("" + uid, sessionId));
                                        break;
                                    // 取消登录
                                    case -12:
                                        HuoUnionUserFetcher.accountResult(0, "登录取消", isSwitchLogin);
                                        break;
                                    // 登录正在进行中
                                    case -18006:
                                        // Posted through runOnMainThread so the toast appears on
                                        // the main thread, whatever thread the callback arrives
                                        // on.
                                        HuoUnionSDK.getInstance().runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.show("正在启动登录中……");
                                            }
                                        });

                                        break;
                                    case -104:
                                    case -50:
                                        HuoUnionUserFetcher.onLogoutFinished(1);
                                        break;
                                    case -103:
                                        HuoUnionUserFetcher.onLogoutFinished(-1);
                                        break;
                                    default:
                                        LogUtils.e("default", "error: " + code);
                                        HuoUnionUserFetcher.accountResult(-1, "登录失败", isSwitchLogin);
                                        break;
                                }

                            }
                        });
            } catch (Exception e) {
                // A throw from miLogin is reported like any other failure and keeps the switch
                // flag.
                e.printStackTrace();
                HuoUnionUserFetcher.accountResult(-1, "登录失败", isSwitchLogin);
            }
        }
    }
}
