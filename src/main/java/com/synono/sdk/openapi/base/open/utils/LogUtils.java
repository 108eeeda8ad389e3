/*
 * Writes to the Android log under a single tag; openDebug flips a static flag shared by every
 * caller.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.util.Log;

/**
 * 日志工具（d/i 仅在开启调试时输出，e 始终输出）
 */
public class LogUtils {

    public static final String TAG = "JYSDK";
    public static boolean isDebug = false;  // 是否开启调试日志

    /**
     * 开启或关闭调试日志
     */
    public static void openDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into "null" instead of throwing.
        if (isDebug) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (isDebug) Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

}
