/*
 * Shared singleton that rewrites an Activity's DisplayMetrics so the screen width equals a chosen
 * number of dp, saving the original values first and restoring them on close. The saved values
 * live in this one instance, so each start must be followed by a close before the next start, or
 * already changed values get saved as originals.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕适配：按设计宽度(dp)临时修改 Activity 的 density
 */
public class AutoScreenSizeUtils {

    public volatile static AutoScreenSizeUtils instance;
    public float originalDensity;
    public float originalScaledDensity;
    public int originalDensityDpi;

    public static AutoScreenSizeUtils getInstance() {
        if (instance == null) {  // 第一次检测
            synchronized (AutoScreenSizeUtils.class) { // 加锁
                if (instance == null) {  // 第二次检测
                    instance = new AutoScreenSizeUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 开启适配，使屏幕宽度等于 designWidthDp
     */
    public void startAutoSize(Activity activity, int designWidthDp) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        originalDensity = dm.density;
        originalScaledDensity = dm.scaledDensity;
        originalDensityDpi = dm.densityDpi;
        // E.g. 1080 px wide with designWidthDp 360 gives density 3.0 and densityDpi 3.0 × 160 =
        // 480; designWidthDp must be positive.
        float targetDensity = (float) dm.widthPixels / designWidthDp;
        dm.density = targetDensity;
        // Keeps the user's font scale: original 2.75 and 3.025 give a ratio of 1.1, so
        // scaledDensity becomes 3.3.
        dm.scaledDensity = targetDensity * (originalScaledDensity / originalDensity);
        dm.densityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * 关闭适配，恢复原始值
     */
    public void closeAutoSize(Activity activity) {
        // originalDensity 0 marks that nothing is saved, so a close without a start, or a second
        // close, does nothing.
        if (originalDensity == 0) return;  // 未开启适配
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        dm.density = originalDensity;
        dm.scaledDensity = originalScaledDensity;
        dm.densityDpi = originalDensityDpi;
        originalDensity = 0;
    }

}
