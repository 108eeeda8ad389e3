/*
 * Detects a screen cutout in two ways: the platform DisplayCutout on Android 9 and later, and
 * vendor features or reflected methods on older systems.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

/**
 * 刘海屏检测
 */
public class NotchUtils {

    /**
     * 系统是否提供刘海屏接口（Android 9 及以上）
     */
    public static boolean isNotchSupportVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Android 9 以下厂商刘海屏（OPPO 系统特性、华为/VIVO 系统接口），无对应接口时为false
     */
    public static boolean isNotch(Context context) {
        // Stops at the first check that returns true; each vendor probe quietly gives false when
        // its class or method is absent.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")
                || invokeVendor("com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen", new Class[0])
                || invokeVendor("android.util.FtFeature", "isFeatureSupport", new Class[]{int.class}, 0x00000020);
    }

    /**
     * Android 9 及以上通过 DisplayCutout 判断
     */
    public static boolean isNotch_AndP(Activity activity) {
        if (!isNotchSupportVersion() || activity == null) return false;
        // getRootWindowInsets is null until the decor view is attached, so calling before the
        // window is shown gives false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    private static boolean invokeVendor(String className, String method, Class<?>[] types, Object... args) {
        try {
            Object result = Class.forName(className).getMethod(method, types).invoke(null, args);
            // Static methods are invoked with a null receiver; any result other than Boolean true
            // counts as false.
            return Boolean.TRUE.equals(result);
        } catch (ReflectiveOperationException e) {  // 非该厂商系统
            return false;
        }
    }

}
