/*
 * The debug flag is false by default, so i and d stay silent until a caller sets it. i and d(msg)
 * use the tag huounion, while the tag-taking d and e use the caller's tag.
 */
package com.zenrotor.huounion.sdk.util;

import android.util.Log;

/**
 * 日志：i、d 只在调试时输出，e 总是输出
 */
public class LogUtils {
    private static final String TAG = "huounion";
    public static boolean debug;

    public static void i(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
