/*
 * Reports whether a package is installed by asking PackageManager for its info;
 * NameNotFoundException means it is absent.
 */
package com.zenrotor.huounion.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtil {
    /**
     * @return 1 已安装，0 未安装
     */
    public static int isInstallApplication(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
