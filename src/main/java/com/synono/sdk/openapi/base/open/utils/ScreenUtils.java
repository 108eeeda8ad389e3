/*
 * Reports the real screen width and height from the full display metrics, and the status bar
 * height from a system dimension.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

    /**
     * 屏幕真实宽度（含虚拟按键/系统栏）
     */
    public static int getHasVirtualWidth(Activity activity) {
        return getRealMetrics(activity).widthPixels;
    }

    /**
     * 屏幕真实高度（含虚拟按键/系统栏）
     */
    public static int getHasVirtualHight(Activity activity) {
        return getRealMetrics(activity).heightPixels;
    }

    /**
     * 状态栏高度（无该资源时为0）
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the system defines no such dimension, so the height falls
        // back to 0.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    private static DisplayMetrics getRealMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Uses the Activity's window manager, so it needs an Activity rather than any Context.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

}
