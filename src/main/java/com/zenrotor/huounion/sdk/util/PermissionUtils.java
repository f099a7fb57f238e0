/*
 * Builds a runtime permission request in a fluent chain (permission, then optional showHint and
 * callback, then request) and routes the Activity's answer back to it. Only one request is held,
 * in the static pending field, so a second request made before the answer replaces the first. The
 * host Activity must forward onRequestPermissionsResult to the static method here. Checks and
 * requests both go through the SDK's context Activity.
 */
package com.zenrotor.huounion.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.app.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限：申请结果经 Activity 的 onRequestPermissionsResult 回到等待中的申请
 */
public class PermissionUtils {
    private static final int REQUEST_CODE = 0x4855;
    /**
     * Set by request and cleared when a matching answer arrives.
     */
    private static PermissionUtils pending;

    private final String[] permissions;
    private String hint;
    private FullCallback callback;

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    private PermissionUtils(String... permissions) {
        this.permissions = permissions;
    }

    public static boolean isGranted(String... permissions) {
        Activity activity = HuoUnionSDK.getInstance().getContext();
        for (String permission : permissions) {
            // Stops at the first permission not granted; an empty list yields true.
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils showHint(String hint) {
        this.hint = hint;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * callback must be set before this, because the answer handler calls it without a null check.
     */
    public void request() {
        pending = this;
        HuoUnionSDK.getInstance().getContext().requestPermissions(permissions, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils request = pending;
        // Answers with another request code, or arriving with nothing pending, are ignored and
        // leave pending untouched.
        if (requestCode != REQUEST_CODE || request == null) {
            return;
        }
        // Cleared before the callbacks run, so a callback can start a new request without it being
        // wiped.
        pending = null;
        Activity activity = HuoUnionSDK.getInstance().getContext();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        // 没有结果的权限（申请被取消）按拒绝处理
        List<String> answered = Arrays.asList(permissions);
        // Walks the requested names rather than the answered ones. For example, if [A, B] is
        // requested and only A is answered as granted, A goes to granted and B to denied.
        for (String permission : request.permissions) {
            int i = answered.indexOf(permission);
            if (i >= 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
                // A denied permission for which the system would show no rationale is also counted
                // as denied forever.
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    deniedForever.add(permission);
                }
            }
        }
        // onGranted runs only when nothing was denied. Otherwise the hint toast shows if one is
        // set, then onDenied runs; the granted list is not passed on.
        if (denied.isEmpty()) {
            request.callback.onGranted(granted);
        } else {
            if (request.hint != null) {
                ToastUtils.show(request.hint);
            }
            request.callback.onDenied(deniedForever, denied);
        }
    }

    public static void launchAppDetailsSettings() {
        Activity activity = HuoUnionSDK.getInstance().getContext();
        // Opens the system settings page for this app so the user can change permissions by hand.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
