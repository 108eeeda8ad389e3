/*
 * Keeps one application context in a static field after init and reads the app's own package info
 * for version code and name, falling back to that stored context whenever the caller passes null.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 应用信息工具
 */
public class AppUtils {

    public static Context context;  // 应用上下文

    /**
     * 初始化，保存应用上下文
     */
    public static void init(Context ctx) {
        // Storing the application context rather than the one given avoids keeping an Activity
        // alive in a static field.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 获取应用版本号（上下文缺失或读取失败时为0）
     */
    public static long getVersionCode(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        if (info == null) return 0;
        // From Android 9 getLongVersionCode is used; older releases only offer the int
        // versionCode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    /**
     * 获取应用版本名称（上下文缺失或读取失败时为""）
     */
    public static String getVersionName(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context ctx) {
        Context c = ctx != null ? ctx : context;
        if (c == null) return null;
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

}
